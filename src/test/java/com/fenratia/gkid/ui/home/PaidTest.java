/*
 * Covers the paid outcome of the Alipay flows. The Config annotation gives every test here a
 * shadow whose payV2 reports success, and startServer serves the usual test data except that both
 * Alipay notify answers say the order is paid. Each test drives a purchase to the Alipay button
 * and then checks what follows confirmation. The pay page finishes with RESULT_OK and opens the
 * result page, closing the wallet and purchase pages, and the older purchase page finishes on the
 * returned result. The new-year web page is told of success and closes once it answers.
 */
package com.fenratia.gkid.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.gkid.CourseListRsp;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.me.coupon.CouponListActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import backend.BackendServer;

/**
 * The paid branch: Alipay answers paid (this class's shadow of the PayTask stand-in) and the server
 * confirms it (its alipay_notify answers of a copy of the tests' data).
 */
@Config(shadows = PaidTest.PaidPayTask.class)
public class PaidTest extends HomeMallTestCase {

    /**
     * Replaces payV2, so no Alipay SDK screen or network call runs; the returned map has the keys
     * the app reads, and the status "9000" is what the notify request is checked to carry.
     */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}");
            result.put("memo", "");
            return result;
        }
    }

    /**
     * Serves a temporary copy of the test data in which every file is a symbolic link to the
     * original, so that two answers can be swapped without changing the shared resources.
     */
    @Override
    public void startServer() throws Exception {
        Path from = Paths.get("src/test/resources/backend");
        Path data = Files.createTempDirectory("paid-backend");
        try (Stream<Path> files = Files.walk(from)) {
            // The cast turns the stream's iterator method into an Iterable so a for-each loop can
            // be used; the try block closes the walk's stream.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path link = data.resolve(from.relativize(file).toString());
                Files.createDirectories(link.getParent());
                // Needs a file system that allows symbolic links; otherwise createSymbolicLink
                // throws and the server never starts.
                Files.createSymbolicLink(link, file.toAbsolutePath());
            }
        }
        for (String key : new String[] {"gkids/user/alipay_notify", "gkids/user/alipay_notify_ext"}) {
            Path answer = data.resolve(key + ".json");
            // The link is deleted first because writing through it would overwrite the resource
            // file it points to.
            Files.delete(answer);
            Files.write(answer, "{\"is_paid\": true, \"course_order_id\": \"co-77\"}".getBytes(StandardCharsets.UTF_8));
        }
        // Replaces the server the base class would start, so every test in this class sees the
        // paid answers.
        server = BackendServer.start(data.toFile());
    }

    /**
     * Waits until the pay page has loaded, picks Alipay and pays; the shadow answers paid, the app
     * reports that to the server, and the server's paid answer finishes the page.
     */
    private void payByAlipay(HomePayActivity pay) throws Exception {
        waitFor(() -> pay.findViewById(R.id.tv_pay).isEnabled());
        pay.findViewById(R.id.iv_type_alipay).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        assertTrue(awaitCall("gkids/user/alipay_notify").body.contains("\"resultStatus\":\"9000\""));
        waitFor(pay::isFinishing);
    }

    /**
     * From a wallet coupon to a paid course: both the wallet and the purchase page finish along
     * with the pay page, and the result page names the course bought.
     */
    @Test
    public void paidCourseShowsTheResultAndClosesTheWalletAndPurchasePages() throws Exception {
        signIn("13800000001");
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        MainActivity main = startMain();
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.rv_home)).getAdapter().getItemCount() == 3);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_me);
        main.findViewById(R.id.ll_coupon).performClick();
        CouponListActivity wallet = next(main, CouponListActivity.class);
        waitFor(() -> find(wallet.findViewById(R.id.xRecyclerView), "新用户优惠券") != null);
        tap(wallet.findViewById(R.id.xRecyclerView), "新用户优惠券");
        HomePurchaseActivity purchase = next(main, HomePurchaseActivity.class);
        waitFor(() -> "选择等级".equals(text(purchase, R.id.tv_label)));
        purchase.findViewById(R.id.ll_purchase).performClick();
        purchase.findViewById(R.id.ll_purchase).performClick();
        tap(purchase.findViewById(R.id.rv_plans), "¥999");
        purchase.findViewById(R.id.ll_purchase).performClick();
        HomePayActivity pay = next(purchase, HomePayActivity.class);

        payByAlipay(pay);
        assertTrue(wallet.isFinishing());
        assertTrue(purchase.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        HomePayResultActivity result = next(pay, HomePayResultActivity.class);
        assertEquals("您已购买GKid英语系统课L1 6周课程", text(result, R.id.tv_course));
    }

    /**
     * The older page started the pay page for a result, so the test hands back the pay page's
     * result code itself, and RESULT_OK makes the page finish.
     */
    @Test
    public void olderPurchasePageClosesOnThePaidResult() throws Exception {
        signIn("13800000001");
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        MainActivity main = startMain();
        CourseListRsp.AvailableCourseBean course = new CourseListRsp.AvailableCourseBean();
        course.setName("英语系统课 L1");
        course.setType("reading");
        jump(main, PurchaseActivity.class, "url", "https://www.eduapp.example/app/inner/system.html",
                "title", "英语系统课", "courseType", "reading", "courseBean", course);
        PurchaseActivity purchase = next(main, PurchaseActivity.class);
        waitFor(() -> purchase.findViewById(R.id.tv_purchase_now).isEnabled());
        purchase.findViewById(R.id.tv_purchase_now).performClick();
        // Lets the dialog fragment be committed before it is looked up; the sheet's default level
        // and plan are used unchanged.
        idle(20);
        ((DialogFragment) purchase.getSupportFragmentManager().findFragmentByTag("purchase")).getDialog()
                .findViewById(R.id.ll_purchase).performClick();
        Intent payIntent = shadowOf(purchase).getNextStartedActivityForResult().intent;
        // Built from the recorded intent, since with a start for a result nothing creates the pay
        // page on its own.
        HomePayActivity pay = Robolectric.buildActivity(HomePayActivity.class, payIntent).setup().get();

        payByAlipay(pay);
        shadowOf(purchase).receiveResult(payIntent, shadowOf(pay).getResultCode(), null);
        assertTrue(purchase.isFinishing());
    }

    /**
     * For the new-year page, success is told to the web page through the web view, and the page
     * closes only once the page answers back.
     */
    @Test
    public void newYearPaymentIsHandedToThePageWhichClosesIt() throws Exception {
        signIn("13800000001");
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        MainActivity main = startMain();
        jump(main, NewYearPurchaseActivity.class, "url", "https://www.eduapp.example/app/inner/new_year.html", "title", "新年课");
        NewYearPurchaseActivity page = next(main, NewYearPurchaseActivity.class);
        fromPage(page, "newYearCourseOrder", "{}");
        page.findViewById(R.id.tv_ali_pay).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        awaitCall("gkids/user/alipay_notify_ext");
        WebView webView = page.findViewById(R.id.wv_content);
        // The success URL is loaded after the notify answer is handled, so the test waits for it;
        // it carries the order id from the replaced answer.
        waitFor(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).contains("paySuccess"));
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("co-77"));

        // The page's reply to the app's bridge call, matched by responseId, is what makes the page
        // finish.
        Map<String, String> answer = new HashMap<>();
        answer.put("responseId", "native_1");
        answer.put("responseData", "ok");
        toApp(page, answer);
        assertTrue(page.isFinishing());
    }
}
