/*
 * Covers signing in through WeChat and what follows it: the bind offer shown to phone users, and
 * the pages that lead to the service account. WeChat is faked. installWeChat makes it present,
 * sentToWeChat reads the intent the app sent it, and answerAuth delivers WeChat's reply through
 * WXEntryActivity. signInByWeChat walks from the me tab to a finished sign-in and leaves the sent
 * request and the entry page in fields for later checks.
 */
package com.fenratia.gkid.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.main.WechatBindDialog;
import com.fenratia.gkid.ui.main.WechatBindSuccessActivity;
import com.fenratia.gkid.ui.main.WechatFollowDialog;
import com.fenratia.gkid.ui.main.WechatFollowHintDialog;
import com.fenratia.gkid.utils.SharedPreferencesHelper;
import com.fenratia.gkid.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** WeChat sign-in, and the WeChat bind offer and the follow pages. */
public class WechatTest extends AccountTestCase {

    static final String PHONE = "13800005006";

    /** me tab → login chooser → WeChat → WeChat's answer: signed in. */
    private LoginSelectActivity signInByWeChat(MainActivity main) throws Exception {
        showMe(main).getView().findViewById(R.id.tv_login).performClick();
        LoginSelectActivity select = next(main, LoginSelectActivity.class);
        select.findViewById(R.id.tv_wechat_login).performClick();
        request = sentToWeChat();
        assertNotNull(request);
        entry = answerAuth(OK, "wx-code-1");
        // Sign-in finishes asynchronously after the reply, so this waits on isLogin.
        waitFor(() -> App.getInstance().isLogin());
        return select;
    }

    /**
     * Both are set by signInByWeChat and only meaningful after it has run.
     */
    private Intent request;
    private WXEntryActivity entry;

    @Test
    public void weChatsAnswerSignsInAndOffersTheServiceAccount() throws Exception {
        installWeChat();
        MainActivity main = startMain();
        LoginSelectActivity select = signInByWeChat(main);

        // The auth request asks for the snsapi_userinfo scope, which the later userinfo lookup
        // needs.
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));
        assertTrue(entry.isFinishing());

        // The code from WeChat's reply is exchanged at the access_token endpoint, the resulting
        // openid feeds userinfo, and the union id reaches the app's own login. The path is the
        // failure message.
        BackendServer.Call token = calls("api.weixin.qq.com/sns/oauth2/access_token").get(0);
        assertTrue(token.path, token.path.contains("code=wx-code-1"));
        assertTrue(calls("api.weixin.qq.com/sns/userinfo").get(0).path.contains("openid=wx-openid-1001"));
        assertTrue(calls("gkids/user/login").get(0).body.contains("\"wechat_union_id\":\"wx-unionid-1001\""));
        assertEquals("wx-openid-1001", App.getInstance().loginRsp.getUser().getWechat_open_id());
        assertTrue(select.isFinishing());
        // After a WeChat sign-in the follow hint dialog comes up, and the chooser has closed.
        assertTrue(shown(WechatFollowHintDialog.class).isShowing());
    }

    @Test
    public void bindOfferBindsWeChatAndLeadsToTheServiceAccount() throws Exception {
        installWeChat();
        signIn(PHONE);
        MainActivity main = startMain();
        // A phone user with WeChat installed gets the bind offer on the main screen, greeting the
        // child by name.
        Dialog offer = shown(WechatBindDialog.class);
        assertTrue(offer.isShowing());
        assertEquals("Hi, Lily", ((TextView) offer.findViewById(R.id.tv_hi)).getText().toString());
        offer.findViewById(R.id.tv_bind).performClick();
        // Tapping bind closes the offer and sends an auth request to WeChat.
        assertFalse(offer.isShowing());
        assertNotNull(sentToWeChat());

        answerAuth(OK, "wx-code-2");
        // Binding is done once the stored user carries the union id; bind_wechat received the open
        // id.
        waitFor(() -> "wx-unionid-1001".equals(App.getInstance().loginRsp.getUser().getUnion_id()));
        assertTrue(calls("gkids/user/bind_wechat").get(0).body.contains("\"wechat_open_id\":\"wx-openid-1001\""));
        WechatBindSuccessActivity success = next(main, WechatBindSuccessActivity.class);
        // 13800005006 is masked to its first three and last four digits: 138****5006.
        assertEquals("138****5006", ((TextView) success.findViewById(R.id.tv_phone)).getText().toString());

        // The follow button copies the service account name and then brings up WechatFollowDialog.
        success.findViewById(R.id.tv_follow).performClick();
        assertEquals("星河英语服务号", clipboard());
        followOpensWeChat();
    }

    @Test
    public void followHintAfterWeChatSignInCopiesTheAccountName() throws Exception {
        installWeChat();
        signInByWeChat(startMain());
        Dialog hint = shown(WechatFollowHintDialog.class);
        hint.findViewById(R.id.tv_follow).performClick();
        assertFalse(hint.isShowing());
        assertEquals("示例服务号", clipboard());
        followOpensWeChat();
    }

    /** WechatFollowDialog is up: its button opens WeChat. */
    private void followOpensWeChat() {
        Dialog follow = shown(WechatFollowDialog.class);
        assertTrue(follow.isShowing());
        follow.findViewById(R.id.tv_follow).performClick();
        assertFalse(follow.isShowing());
        assertEquals("com.tencent.mm.ui.LauncherUI", sentToWeChat().getComponent().getClassName());
    }

    /**
     * Reads the first item of the primary clip; getPrimaryClip gives null when nothing was copied,
     * so this then throws.
     */
    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void bindIsOfferedUntilTakenAndNotToWeChatUsers() throws Exception {
        installWeChat();
        signIn(PHONE);
        startMain();
        shown(WechatBindDialog.class).findViewById(R.id.tv_bind).performClick();
        assertNotNull(sentToWeChat());
        // Tapping bind clears meBindWechat. The default of true is what an absent key reads as, so
        // false shows it was written.
        assertFalse(SharedPreferencesHelper.getBoolean(App.getInstance(), "meBindWechat", true));
        // a later start (the launcher then shows its ad first: the main screen is built directly)
        Robolectric.buildActivity(MainActivity.class).setup();
        // offers counts every bind dialog shown so far in the test, so 1 means the second start
        // showed none.
        assertEquals(1, offers());

        // The flag is reset so that only the WeChat account can explain the missing offer below.
        SharedPreferencesHelper.saveBoolean(App.getInstance(), "meBindWechat", true);
        NetworkApi.getInstance().logout();
        signInByWeChat(Robolectric.buildActivity(MainActivity.class).setup().get());
        Robolectric.buildActivity(MainActivity.class).setup();
        // Still 1 after a WeChat sign-in and another start: a WeChat user gets no offer.
        assertEquals(1, offers());
    }

    /**
     * ShadowDialog.getShownDialogs keeps every dialog shown during the test, not just open ones.
     */
    private static long offers() {
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof WechatBindDialog).count();
    }

    @Test
    public void withoutWeChatOrWhenCancelledNothingIsSignedIn() throws Exception {
        MainActivity main = startMain();
        showMe(main).getView().findViewById(R.id.tv_login).performClick();
        LoginSelectActivity select = next(main, LoginSelectActivity.class);
        select.findViewById(R.id.tv_wechat_login).performClick();
        // Without WeChat the tap only shows a toast, and nothing is sent.
        assertEquals("手机不支持微信登录", ShadowToast.getTextOfLatestToast());
        assertNull(sentToWeChat());

        installWeChat();
        // A cancel reply with no code still closes the entry page.
        WXEntryActivity cancelled = answerAuth(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertTrue(cancelled.isFinishing());
        // The sleep and a main-looper idle give any background exchange time to run, so the empty
        // token list shows none was started.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls("api.weixin.qq.com/sns/oauth2/access_token").isEmpty());
        assertFalse(App.getInstance().isLogin());
        assertFalse(select.isFinishing());
    }
}
