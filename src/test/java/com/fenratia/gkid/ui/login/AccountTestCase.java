package com.fenratia.gkid.ui.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenratia.gkid.App;
import com.fenratia.gkid.AppTestCase;
import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.me.MeFragment;
import com.fenratia.gkid.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import backend.BackendServer;

/**
 * Steps shared by the sign-in and profile tests: the "me" tab, the phone login pages, the activities
 * the app starts, and WeChat (not on this host) played by the test: installed as a package the SDK
 * accepts, and answering with the Intent WeChat sends.
 */
public abstract class AccountTestCase extends AppTestCase {

    protected static final int OK = BaseResp.ErrCode.ERR_OK;

    protected LoginSelectActivity select;
    protected LoginPhoneActivity phonePage;
    protected Intent codeIntent;

    /**
     * EventBus.getDefault() outlives a test, and so would the screens of the last test registered
     * on it: each test starts with a new default bus.
     */
    @Before
    public void newEventBus() throws Exception {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** As AppTestCase's, and on a timeout prints what the server received and the last toast. */
    @Override
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        try {
            super.waitFor(condition);
        } catch (AssertionError e) {
            System.out.println("timed out; requests: " + server.requests() + "; toast: " + ShadowToast.getTextOfLatestToast());
            throw e;
        }
    }

    /** The requests received for key (e.g. "gkids/user/login"), oldest first. */
    protected List<BackendServer.Call> calls(String key) {
        List<BackendServer.Call> calls = new ArrayList<>();
        for (BackendServer.Call call : server.requests()) {
            if (call.key.equals(key)) {
                calls.add(call);
            }
        }
        return calls;
    }

    /** The dialog of this type shown last (other screens may show theirs meanwhile). */
    protected static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i))) {
                return type.cast(dialogs.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** The "me" tab, shown. */
    protected MeFragment showMe(MainActivity main) {
        main.findViewById(R.id.navigation_me).performClick();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MeFragment) {
                return (MeFragment) fragment;
            }
        }
        throw new AssertionError("no me tab");
    }

    /** me tab → login chooser → phone page with the number typed → the code page (started for a result). */
    protected LoginCodeActivity openCodePage(MainActivity main, String phone) throws Exception {
        showMe(main).getView().findViewById(R.id.tv_login).performClick();
        select = next(main, LoginSelectActivity.class);
        select.findViewById(R.id.tv_mobile_login).performClick();
        phonePage = next(select, LoginPhoneActivity.class);
        ((EditText) phonePage.findViewById(R.id.et_phone_no)).setText(phone);
        TextView getCode = phonePage.findViewById(R.id.tv_get_code);
        waitFor(getCode::isEnabled);
        getCode.performClick();
        codeIntent = shadowOf(phonePage).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(LoginCodeActivity.class, codeIntent).setup().get();
    }

    /** Signs in on the code page with the code the server sent; the page closes. */
    protected LoginCodeActivity signInOnCodePage(MainActivity main, String phone) throws Exception {
        LoginCodeActivity code = openCodePage(main, phone);
        waitFor(() -> server.smsCode(phone) != null);
        ((EditText) code.findViewById(R.id.et_code)).setText(server.smsCode(phone));
        waitFor(code::isFinishing);
        return code;
    }

    /** The last activity started since the last look that matches (the started list is emptied), or null. */
    private static Intent takeStarted(Predicate<Intent> matches) {
        Intent intent;
        Intent last = null;
        while ((intent = shadowOf(App.getInstance()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && matches.test(intent)) {
                last = intent;
            }
        }
        return last;
    }

    private static Predicate<Intent> of(Class<? extends Activity> type) {
        return intent -> type.getName().equals(intent.getComponent().getClassName());
    }

    /** Whether an activity of this class was started since the last look. */
    protected boolean started(Class<? extends Activity> type) {
        return takeStarted(of(type)) != null;
    }

    /** Waits for the app to start an activity of this class and returns its Intent. */
    protected Intent waitForStart(Class<? extends Activity> type) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = takeStarted(of(type))) != null);
        return found[0];
    }

    /** Waits for the app to start an activity of this class for a result. */
    protected ShadowActivity.IntentForResult waitForStartForResult(Activity from, Class<? extends Activity> type) throws Exception {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult each;
            while (found[0] == null && (each = shadowOf(from).getNextStartedActivityForResult()) != null) {
                if (each.intent.getComponent() != null && of(type).test(each.intent)) {
                    found[0] = each;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Installs WeChat with the signature the WeChat SDK checks, and its launcher screen. */
    protected void installWeChat() throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        ShadowPackageManager packages = shadowOf(App.getInstance().getPackageManager());
        packages.installPackage(wechat);
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, main);
    }

    /** The last request the app sent to WeChat (an Intent to com.tencent.mm) since the last look, or null. */
    protected Intent sentToWeChat() {
        return takeStarted(intent -> "com.tencent.mm".equals(intent.getComponent().getPackageName()));
    }

    /**
     * WeChat's answer to a SendAuth.Req: the Intent WeChat sends to the app's WXEntryActivity,
     * built by the SDK's own channel, handed to a new WXEntryActivity.
     */
    protected WXEntryActivity answerAuth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "none";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = App.getInstance().getPackageName();
        args.bundle = bundle;
        MMessageActV2.send(App.getInstance(), args);
        Intent answer = shadowOf(App.getInstance()).getNextStartedActivity();
        return Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
    }
}
