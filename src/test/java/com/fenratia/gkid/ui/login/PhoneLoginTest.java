/*
 * Drives phone sign-in end to end against the fake backend. Each test starts the main screen,
 * opens the code page for a number, waits until the server has issued that number's code, and
 * types it in. It then checks the requests the server saw, the stored login, and which pages
 * finished. phonePage, select and codeIntent are inherited fields read after openCodePage. Results
 * go back to the phone page by hand through receiveResult. The nested LoginEvents subscriber
 * records the last LoginEvent so the WeChat-bind case can check its flags.
 */
package com.fenratia.gkid.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.network.user.LoginWxReq;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.user.newest.FirstUserInfoActivity;
import com.fenratia.gkid.utils.SharedPreferencesHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Phone login, and the rules of its SMS code. */
public class PhoneLoginTest extends AccountTestCase {

    static final String PHONE = "13800005001";

    @Test
    public void smsCodeSignsInAndClosesTheLoginPages() throws Exception {
        MainActivity main = startMain();
        LoginCodeActivity code = openCodePage(main, PHONE);
        // The code request goes out asynchronously after the page opens, so this polls until the
        // fake server holds a code for PHONE before the call list is read.
        waitFor(() -> server.smsCode(PHONE) != null);
        // The sms call is form-encoded, so for this number its body is exactly phone=13800005001.
        assertEquals("phone=" + PHONE, calls("gkids/user/sms").get(0).body);

        ((EditText) code.findViewById(R.id.et_code)).setText(server.smsCode(PHONE));
        // No button is pressed: typing the full code submits it, and the page finishing is what
        // shows the login call came back.
        waitFor(code::isFinishing);

        // The login body is JSON and must carry the same code the server sent, in sms_code.
        assertTrue(calls("gkids/user/login").get(0).body.contains("\"sms_code\":\"" + server.smsCode(PHONE) + "\""));
        assertEquals(PHONE, App.getInstance().loginRsp.getUser().getPhone());
        // token-u1001 is what the fake backend issues for this account, and NetworkApi now holds
        // it for later calls.
        assertEquals("token-u1001", NetworkApi.getToken());
        // The login response is also persisted as a string under LoginRsp in shared preferences.
        assertTrue(SharedPreferencesHelper.getString(App.getInstance(), "LoginRsp", "").contains(PHONE));
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
        // Robolectric does not route results between activities, so the code page's OK result is
        // handed to the phone page here; only after that do the phone page and the chooser finish.
        shadowOf(phonePage).receiveResult(codeIntent, Activity.RESULT_OK, null);
        assertTrue(phonePage.isFinishing());
        assertTrue(select.isFinishing());
        // the child has an English name: no profile pages, the me tab shows the child
        assertFalse(started(FirstUserInfoActivity.class));
        TextView name = showMe(main).getView().findViewById(R.id.tv_name);
        // The name arrives asynchronously, so it is polled rather than read once.
        waitFor(() -> "Lily".equals(name.getText().toString()));
    }

    @Test
    public void oneCodePerNumberPer60Seconds() throws Exception {
        MainActivity main = startMain();
        LoginCodeActivity code = openCodePage(main, PHONE);
        waitFor(() -> server.smsCode(PHONE) != null);
        // Closing the first page and building a new one from the same codeIntent stands for coming
        // back to it. The new instance starts in its wait state, so the limit is kept outside the
        // page.
        code.finish();

        // back on the code page for the same number
        LoginCodeActivity again = Robolectric.buildActivity(LoginCodeActivity.class, codeIntent).setup().get();
        TextView resend = again.findViewById(R.id.tv_get_code);
        // The resend label must reach its wait text and stay disabled.
        waitFor(() -> resend.getText().toString().endsWith("秒后可重新获取"));
        assertFalse(resend.isEnabled());
        // Still one sms call in all: the reopened page did not ask again.
        assertEquals(1, calls("gkids/user/sms").size());

        // another number gets its code at once
        Robolectric.buildActivity(LoginCodeActivity.class, new Intent(codeIntent).putExtra("phone", "13800005002")).setup();
        waitFor(() -> server.smsCode("13800005002") != null);
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndStays() throws Exception {
        MainActivity main = startMain();
        LoginCodeActivity code = openCodePage(main, PHONE);
        waitFor(() -> server.smsCode(PHONE) != null);
        // Picks a code sure to differ from the one sent: 000000, or 111111 if the server happened
        // to send 000000.
        String wrong = "000000".equals(server.smsCode(PHONE)) ? "111111" : "000000";
        EditText input = code.findViewById(R.id.et_code);
        input.setText(wrong);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // The toast carries the server's error text. The page stays open, the input is cleared for
        // a new try, and nobody is signed in.
        assertEquals("验证码错误，请尝试重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(code.isFinishing());
        assertEquals("", input.getText().toString());
        assertFalse(App.getInstance().isLogin());
    }

    @Test
    public void recreatedCodePageStillSignsInItsNumber() throws Exception {
        MainActivity main = startMain();
        // The first page only triggers the send and is closed. The second page is built from the
        // same intent and recreated, as on a configuration change, and must still sign in this
        // number.
        openCodePage(main, PHONE).finish();
        waitFor(() -> server.smsCode(PHONE) != null);
        ActivityController<LoginCodeActivity> controller = Robolectric.buildActivity(LoginCodeActivity.class, codeIntent).setup();
        controller.recreate();
        LoginCodeActivity code = controller.get();

        ((EditText) code.findViewById(R.id.et_code)).setText(server.smsCode(PHONE));
        waitFor(code::isFinishing);
        assertEquals(PHONE, App.getInstance().loginRsp.getUser().getPhone());
    }

    @Test
    public void weChatUserBindsThePhoneInsteadOfSigningIn() throws Exception {
        // Creates a WeChat-only account by logging in through NetworkApi directly and saving the
        // response, so the app starts signed in without a phone.
        LoginRsp wechatUser = NetworkApi.getInstance().login(new LoginWxReq("wx-openid-1001", "wx-unionid-1001", "Lily妈妈", null)).blockingFirst();
        NetworkApi.getInstance().saveLoginRsp(App.getInstance(), wechatUser);
        MainActivity main = startMain();
        showMe(main).getView().findViewById(R.id.ll_phone_bind).performClick();
        phonePage = next(main, LoginPhoneActivity.class);
        ((EditText) phonePage.findViewById(R.id.et_phone_no)).setText(PHONE);
        TextView getCode = phonePage.findViewById(R.id.tv_get_code);
        // The get-code button only enables once the typed number is accepted, so it is polled
        // before the click.
        waitFor(getCode::isEnabled);
        getCode.performClick();
        // The code page is built from the intent the phone page started for result.
        LoginCodeActivity code = Robolectric.buildActivity(LoginCodeActivity.class,
                shadowOf(phonePage).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> server.smsCode(PHONE) != null);
        LoginEvents listener = new LoginEvents();
        // Registered before the code is typed so it catches the event posted on success. It is
        // unregistered afterward because the default bus is shared across tests.
        EventBus.getDefault().register(listener);
        ((EditText) code.findViewById(R.id.et_code)).setText(server.smsCode(PHONE));
        waitFor(code::isFinishing);
        EventBus.getDefault().unregister(listener);

        // The code step goes to the phone-binding endpoint, and login still shows a single call in
        // all. The last event is flagged as both login and binding.
        assertEquals(1, calls("gkids/user/phone").size());
        assertEquals(1, calls("gkids/user/login").size());
        assertTrue(listener.last.isLogin && listener.last.isBinding);
        assertEquals(PHONE, App.getInstance().loginRsp.getUser().getPhone());
    }

    /**
     * last stays null until an event is posted. on is public, as EventBus requires of subscriber
     * methods.
     */
    public static class LoginEvents {
        LoginEvent last;

        @Subscribe
        public void on(LoginEvent event) {
            last = event;
        }
    }
}
