/*
 * Drives the Me tab, the settings page, the feedback page and the scan page through Robolectric
 * against the HTTPS backend set up by MeTestCase, and checks both what the screens show and which
 * requests the server recorded. Most tests sign in with signIn, start MainActivity and open the Me
 * fragment with showMe. The feedback and scan tests open their page through openByH5, which needs
 * an activity already on top, so startMain always runs first. Recorded requests are read back with
 * server.requests() and last, and answer puts chosen responses in front of the usual ones for
 * single request keys.
 */
package com.fenratia.gkid.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.selnetix.gogokidz.UnityPlayerActivity;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.ui.base.WebActivity;
import com.fenratia.gkid.ui.login.LoginSelectActivity;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.me.address.AddressListActivity;
import com.fenratia.gkid.ui.me.coupon.CouponListActivity;
import com.fenratia.gkid.ui.me.course.MyCourseActivity;
import com.fenratia.gkid.ui.me.order.MyOrderActivity;
import com.fenratia.gkid.ui.me.report.ReportActivity;
import com.fenratia.gkid.ui.me.teacher.MyTeacherActivity;
import com.fenratia.gkid.ui.picture.load.PictureLoadActivity;
import com.fenratia.gkid.ui.user.newest.UpdateUserInfoActivity;
import com.fenratia.gkid.utils.BuildConfigHelper;
import com.fenratia.gkid.utils.FileUtils;
import com.fenratia.gkid.utils.SharedPreferencesHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;
import cn.bingoogolapple.qrcode.zxing.ZXingView;
import okhttp3.mockwebserver.MockResponse;

/**
 * The Me tab and the pages around it: settings, feedback, the QR scan.
 */
public class MeTest extends MeTestCase {

    /**
     * The signed-in account's number; the bound-phone toast must end with exactly this value, so
     * signIn and the expected toast text share the constant.
     */
    private static final String PHONE = "13800000001";

    @Test
    public void meTabShowsTheChildAndOpensEachPage() throws Exception {
        // Signing in before MainActivity starts makes the Me tab draw its signed-in layout and ask
        // for the child profile.
        signIn(PHONE);
        MainActivity main = startMain();
        View me = showMe(main).getView();
        // Name, number and age come from the child_profile answer, so the checks below wait until
        // the server has recorded that request.
        waitFor(() -> server.requests().stream().anyMatch(call -> call.key.equals("gkids/user/child_profile")));
        assertEquals("Lily", ((TextView) me.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Kidlet学号：1001", ((TextView) me.findViewById(R.id.tv_id)).getText().toString());
        // Only the shape of the age is asserted, a number of years followed by a number of months,
        // so the test does not pin an exact age.
        assertTrue(((TextView) me.findViewById(R.id.tv_age)).getText().toString().matches("\\d+岁\\d+个月"));
        // While signed in, the login link is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, me.findViewById(R.id.tv_login).getVisibility());

        // rows and pages are parallel arrays: tapping rows[i] must start pages[i], e.g. index 3,
        // ll_coupon, must start CouponListActivity, so a new row needs its page at the same index.
        int[] rows = {R.id.iv_setting, R.id.ll_class_hour, R.id.ll_order, R.id.ll_coupon, R.id.ll_address,
                R.id.ll_report, R.id.ll_teacher};
        Class<?>[] pages = {SettingActivity.class, MyCourseActivity.class, MyOrderActivity.class,
                CouponListActivity.class, AddressListActivity.class, ReportActivity.class, MyTeacherActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(me.findViewById(rows[i]));
            // getNextStartedActivity removes the intent it returns, so each pass sees only what
            // its own tap started; a row that starts nothing yields null and getComponent then
            // throws.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(pages[i].getName(), started.getComponent().getClassName());
        }
        // the profile has loaded: the avatar opens the editor
        waitFor(() -> {
            // The tap is repeated inside waitFor because the avatar opens the editor only after
            // the profile has loaded; earlier taps start nothing, the lambda returns false and
            // waitFor tries again.
            tap(me.findViewById(R.id.iv_avatar));
            Intent started = shadowOf(main).getNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(UpdateUserInfoActivity.class.getName());
        });
        // a bound phone is shown, not bound again; WeChat is not on this device
        tap(me.findViewById(R.id.ll_phone_bind));
        // The expected toast is a fixed prefix, a newline, then the signed-in number.
        assertEquals("手机已绑定，您的账号为:\n" + PHONE, ShadowToast.getTextOfLatestToast());
        tap(me.findViewById(R.id.ll_wechat_bind));
        // No chat app is installed under the test, so the chat-binding row only shows this toast.
        assertEquals("手机不支持微信绑定", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedOutMeTabSendsEachPageToLogin() throws Exception {
        // No signIn here, so the tab shows the login link and hides the name.
        MainActivity main = startMain();
        View me = showMe(main).getView();
        assertEquals(View.VISIBLE, me.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.INVISIBLE, me.findViewById(R.id.tv_name).getVisibility());
        tap(me.findViewById(R.id.tv_login));
        // Both the login link and an ordinary row lead to LoginSelectActivity while signed out.
        next(main, LoginSelectActivity.class);
        tap(me.findViewById(R.id.ll_order));
        next(main, LoginSelectActivity.class);
        // A signed-out tab never asks for the child profile.
        assertFalse(server.requests().stream().anyMatch(call -> call.key.equals("gkids/user/child_profile")));
    }

    @Test
    public void profileAnsweredWith401SignsOut() throws Exception {
        signIn(PHONE);
        // Only child_profile gets the 401; every other key keeps its usual answer.
        answer(key -> key.equals("gkids/user/child_profile") ? new MockResponse().setResponseCode(401).setBody("token expired") : null);
        MainActivity main = startMain();
        View me = showMe(main).getView();
        // The sign-out happens asynchronously, hence the wait; afterwards the saved "LoginRsp"
        // preference is gone and the tab shows its signed-out layout.
        waitFor(() -> !App.getInstance().isLogin());
        assertNull(SharedPreferencesHelper.getString(App.getInstance(), "LoginRsp", null));
        assertEquals(View.VISIBLE, me.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.INVISIBLE, me.findViewById(R.id.tv_name).getVisibility());
    }

    @Test
    public void profileFailingOtherwiseKeepsTheUserAndShowsTheMessage() throws Exception {
        signIn(PHONE);
        // A 500 with a body, unlike a 401, has its body text shown as a toast while the user stays
        // signed in.
        answer(key -> key.equals("gkids/user/child_profile") ? new MockResponse().setResponseCode(500).setBody("profile store down") : null);
        MainActivity main = startMain();
        showMe(main);
        waitFor(() -> "profile store down".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(App.getInstance().isLogin());
    }

    @Test
    public void settingsClearCacheShowAboutAgreementAndSignOut() throws Exception {
        signIn(PHONE);
        MainActivity main = startMain();
        View me = showMe(main).getView();
        tap(me.findViewById(R.id.iv_setting));
        SettingActivity setting = next(main, SettingActivity.class);
        // eng-only rows stay hidden in a user build
        assertEquals(View.GONE, setting.findViewById(R.id.tv_url).getVisibility());

        // One file goes in the picture cache directory and one in a nested pb1 folder under the
        // picture files directory, so clearing must reach both trees.
        File cached = new File(FileUtils.getCachePath(setting, "picture"), "page.png");
        File book = new File(FileUtils.getFilesPath(setting, "picture"), "pb1/page.png");
        for (File file : new File[]{cached, book}) {
            file.getParentFile().mkdirs();
            // createNewFile returns false if the file already exists, so each file is known to be
            // new and the later exists checks really test the clearing.
            assertTrue(file.createNewFile());
        }
        tap(setting.findViewById(R.id.tv_clear_cache));
        assertFalse(cached.exists());
        assertFalse(book.exists());
        assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());

        tap(setting.findViewById(R.id.tv_about));
        AboutActivity about = next(setting, AboutActivity.class);
        // The version is shown with a leading V.
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        tap(setting.findViewById(R.id.tv_protocol));
        Intent agreement = shadowOf(setting).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement opens WebActivity and passes its heading in the "title" extra.
        assertEquals("用户协议", agreement.getStringExtra("title"));

        tap(setting.findViewById(R.id.tv_logout));
        // Logout finishes settings and clears the login at once, but the Me tab updates only after
        // the main looper runs, hence the idle before checking the login link.
        assertTrue(setting.isFinishing());
        assertFalse(App.getInstance().isLogin());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, me.findViewById(R.id.tv_login).getVisibility());
    }

    @Test
    public void engSettingsSwitchTheServerAndStartTheTestLesson() throws Exception {
        signIn(PHONE);
        MainActivity main = startMain();
        // an eng build
        BuildConfigHelper.FLAVOR = "huaweiUserEng";
        tap(showMe(main).getView().findViewById(R.id.iv_setting));
        SettingActivity setting = next(main, SettingActivity.class);

        tap(setting.findViewById(R.id.tv_old_boring));
        // The lesson starts only after asynchronous work, so the test waits with
        // peekNextStartedActivity, which does not remove the intent, and then takes it.
        waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null);
        Intent lesson = shadowOf(setting).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), lesson.getComponent().getClassName());
        // The lesson gets its user data as one JSON string extra: Name from the profile, JsonPath
        // naming the config, and GillyConfigPath pointing to a file on disk whose text must
        // contain "Gilly".
        JSONObject user = new JSONObject(lesson.getStringExtra(SettingActivity.KEY_USER_JSON_INFO));
        assertEquals("Lily", user.getString("Name"));
        assertEquals("config/name_calling.json", user.getString("JsonPath"));
        assertTrue(new String(Files.readAllBytes(new File(user.getString("GillyConfigPath")).toPath()), "UTF-8").contains("Gilly"));
        // The naming request carries the child's name as the query that ends its path.
        assertTrue(last("gkids/naming").path.endsWith("name=Lily"));

        TextView url = setting.findViewById(R.id.tv_url);
        assertEquals(View.VISIBLE, url.getVisibility());
        assertEquals("https://app.eduapp.example/api/", url.getText().toString());
        // One tap switches the server: the shown address changes, the user is signed out, and the
        // next request goes to the new host, which the blocking banner call confirms.
        tap(url);
        try {
            assertEquals("https://app-testfulllink.eduapp.example/", url.getText().toString());
            assertFalse(App.getInstance().isLogin());
            NetworkApi.getInstance().getBanner().blockingFirst();
            assertEquals("app-testfulllink.eduapp.example", last("gkids/banner").host);
        } finally {
            // This runs in finally, so switchUrl is called again even when an assertion above
            // fails.
            NetworkApi.getInstance().switchUrl(App.getInstance());
        }
    }

    @Test
    public void feedbackSendsScoreAndTextWithTheLog() throws Exception {
        signIn(PHONE);
        startMain();
        // "{}" is an empty Android_param object; the feedback page needs no parameters.
        FeedbackActivity feedback = openByH5(FeedbackActivity.class, "{}");
        // Picking ll_satis_3 must send satisfaction 6, as the exact body below shows.
        tap(feedback.findViewById(R.id.ll_satis_3));
        ((EditText) feedback.findViewById(R.id.et_message)).setText("more stories please");
        // The counter is length over 200: "more stories please" has 19 characters, giving
        // "19/200".
        assertEquals("19/200", ((TextView) feedback.findViewById(R.id.tv_count)).getText().toString());
        tap(feedback.findViewById(R.id.tv_submit));

        // The page finishes only after submitting, which happens asynchronously.
        waitFor(feedback::isFinishing);
        BackendServer.Call sent = last("gkids/user/feedback");
        // The body is compared as exact text, so key order, satisfaction then message, matters.
        assertEquals("{\"satisfaction\":6,\"message\":\"more stories please\"}", sent.body);
        // the client log goes with it: presigned, then put where the presign says
        waitFor(() -> server.requests().stream().anyMatch(call -> call.method.equals("PUT") && call.path.startsWith("/upload/")));
        // The presign request names a .zip, and the upload then goes as a PUT to a path under
        // /upload/.
        assertTrue(last("gkids/client_log_presign").body.contains(".zip"));
    }

    @Test
    public void feedbackNeedsTextAndKeepsAtMost200Characters() throws Exception {
        signIn(PHONE);
        startMain();
        FeedbackActivity feedback = openByH5(FeedbackActivity.class, "{}");
        // An empty message is refused with a toast and sends no request.
        tap(feedback.findViewById(R.id.tv_submit));
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());

        EditText message = feedback.findViewById(R.id.et_message);
        // This builds 201 'a' characters; the field keeps only 200, the counter reads "200/200"
        // and a toast warns about the limit.
        message.setText(new String(new char[201]).replace('\0', 'a'));
        assertEquals(200, message.getText().length());
        assertEquals("200/200", ((TextView) feedback.findViewById(R.id.tv_count)).getText().toString());
        assertEquals("您最多能输入200个字", ShadowToast.getTextOfLatestToast());
        // Idling runs any pending main-thread work, so a delayed submit would have shown up before
        // the page and the requests are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(feedback.isFinishing());
        assertFalse(server.requests().stream().anyMatch(call -> call.key.equals("gkids/user/feedback")));
    }

    @Test
    public void scannedBookLinkOpensTheBook() throws Exception {
        // Scanning reads codes only with the camera permission, as the last test shows.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        startMain();
        ScanActivity scan = openByH5(ScanActivity.class, "{}");
        ZXingView camera = scan.findViewById(R.id.zxingview);
        // onScanResult returns true when it accepts a code; a book-page link with a pid closes the
        // scanner, opens PictureLoadActivity, and that page asks for picture_book/pb1.
        assertTrue(camera.onScanResult("https://www.eduapp.example/app/page/pbook.html?pid=pb1"));
        assertTrue(scan.isFinishing());
        next(scan, PictureLoadActivity.class);
        waitFor(() -> server.requests().stream().anyMatch(call -> call.key.equals("gkids/class/picture_book/pb1")));
    }

    @Test
    public void scanIgnoresOtherCodesAndWaitsForTheNetwork() throws Exception {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        startMain();
        ScanActivity scan = openByH5(ScanActivity.class, "{}");
        ZXingView camera = scan.findViewById(R.id.zxingview);
        // not a book page, or a book page without its id: scanning goes on
        camera.onScanResult("https://www.eduapp.example/app/page/other.html?pid=pb1");
        assertTrue(camera.isSpotting());
        camera.onScanResult("https://www.eduapp.example/app/page/pbook.html");
        assertTrue(camera.isSpotting());

        // offline: the user is told, and scanning resumes when the message goes
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                App.getInstance().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device count as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        camera.onScanResult("https://www.eduapp.example/app/page/pbook.html?pid=pb1");
        assertFalse(scan.isFinishing());
        // While offline, the scanner stays open, stops spotting and shows a dialog.
        assertFalse(camera.isSpotting());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // Spotting resumes only once the main looper has handled the dismissal.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(camera.isSpotting());
        // Nothing was started while offline.
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void scanWithoutCameraPermissionReadsNothing() throws Exception {
        startMain();
        ScanActivity scan = openByH5(ScanActivity.class, "{}");
        ZXingView camera = scan.findViewById(R.id.zxingview);
        // Without the permission, the code is refused and the page stays open.
        assertFalse(camera.onScanResult("https://www.eduapp.example/app/page/pbook.html?pid=pb1"));
        assertFalse(scan.isFinishing());
    }
}
