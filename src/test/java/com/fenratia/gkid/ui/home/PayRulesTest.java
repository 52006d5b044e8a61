/*
 * Tests for the pay page that HomeMallTestCase's openPay helper opens from the home screen with a
 * ¥999 plan. The tests cover which coupon is applied, how the address affects the pay button, and
 * payments that stop before an order is finished. Each test signs in, opens the page, clicks its
 * views and then checks the texts, dialogs and toasts it shows and the requests the backend
 * received. Clicks on the same view are spaced more than a second apart wherever the second click
 * must count.
 */
package com.fenratia.gkid.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The pay page's coupon choice, its address, and the ways a payment does not go through. */
public class PayRulesTest extends HomeMallTestCase {

    /**
     * Waits until the discount text is filled and the address request has been made, because both
     * arrive asynchronously; the short sleep and idle give the remaining responses time to reach
     * the views before a test reads them.
     */
    private HomePayActivity openPay() throws Exception {
        HomePayActivity pay = openPay(startMain(), "¥999").get();
        waitFor(() -> !text(pay, R.id.tv_discount).isEmpty() && !calls("gkids/user/address").isEmpty());
        Thread.sleep(200);
        idle(100);
        return pay;
    }

    @Test
    public void couponDialogAppliesOnlyAUsableCoupon() throws Exception {
        signIn("13800000001");
        HomePayActivity pay = openPay();
        assertEquals("the first usable coupon is taken", "立减50", text(pay, R.id.tv_discount));
        // The first coupon query is for the plan's duration, so its path ends with duration=6.
        assertTrue(calls("gkids/user/u1001/course_coupons").get(0).path.endsWith("duration=6"));

        pay.findViewById(R.id.cl_coupon).performClick();
        Dialog coupons = ShadowDialog.getLatestDialog();
        // Opening the coupon dialog sends a second coupon query, and its counts can be read only
        // after that query is made.
        waitFor(() -> calls("gkids/user/u1001/course_coupons").size() == 2);
        assertEquals("可用优惠券（1）", ((TextView) coupons.findViewById(R.id.tv_usable_coupons)).getText().toString());
        assertEquals("不可用优惠券（1）", ((TextView) coupons.findViewById(R.id.tv_useless_coupons)).getText().toString());

        // A coupon tapped in the unusable list neither closes the dialog nor changes the discount
        // that was already applied.
        coupons.findViewById(R.id.tv_useless_coupons).performClick();
        tap(coupons.findViewById(R.id.xRecyclerView), "续费优惠券");
        assertTrue(coupons.isShowing());
        assertEquals("立减50", text(pay, R.id.tv_discount));

        coupons.findViewById(R.id.tv_usable_coupons).performClick();
        Thread.sleep(1100); // the row just tapped shows the other coupon now, and drops a second tap within a second
        tap(coupons.findViewById(R.id.xRecyclerView), "新用户优惠券");
        assertFalse(coupons.isShowing());
        // The chosen coupon takes 50 off the ¥999 plan, so 999 − 50 = 949.
        assertEquals("¥ 949", text(pay, R.id.tv_price));
    }

    @Test
    public void withoutAnAddressThePayButtonIsOff() throws Exception {
        signIn("13800000001");
        // Deletes the only address before the page opens, so the page loads with none.
        NetworkApi.getInstance().delAddress(1).blockingFirst();
        HomePayActivity pay = openPay();
        assertEquals("未填写", text(pay, R.id.tv_addr_name));
        assertFalse(pay.findViewById(R.id.tv_pay).isEnabled());
    }

    @Test
    public void wechatMissingOrTooOldOrdersNothing() throws Exception {
        signIn("13800000001");
        HomePayActivity pay = openPay();
        pay.findViewById(R.id.tv_pay).performClick();
        // No WeChat package is installed yet, so the pay click only shows a toast.
        assertEquals("手机不支持微信支付", ShadowToast.getTextOfLatestToast());

        // WeChat is now installed with this value, and the next click still gets the same toast;
        // waiting for a second toast shows that the click was handled.
        installWechat(0x22000000);
        Thread.sleep(1100);
        pay.findViewById(R.id.tv_pay).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("手机不支持微信支付", ShadowToast.getTextOfLatestToast());
        // Neither attempt reached the WeChat order request.
        assertTrue(calls("gkids/user/wx_order").isEmpty());
    }

    @Test
    public void alipayAsksForItsPermissionsAndAnUnpaidAnswerKeepsThePage() throws Exception {
        signIn("13800000001");
        HomePayActivity pay = openPay();
        pay.findViewById(R.id.iv_type_alipay).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        // Without the storage and phone-state permissions, Alipay asks for them first and places
        // no order.
        assertEquals("支付宝支付需要访问存储和手机号，是否去授权？", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(calls("gkids/user/alipay_order").isEmpty());

        Shadows.shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Thread.sleep(1100);
        pay.findViewById(R.id.tv_pay).performClick();
        // With both permissions granted, the order is sent; the unpaid answer shows a toast, sends
        // no notify request and leaves the page open.
        awaitCall("gkids/user/alipay_order");
        waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(calls("gkids/user/alipay_notify").isEmpty());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void payPagesOpenedWithoutTheirPlanCloseQuietly() {
        // Started with no extras, each page finishes at once without showing a toast.
        HomePayActivity pay = Robolectric.buildActivity(HomePayActivity.class).setup().get();
        assertTrue(pay.isFinishing());
        HomePayResultActivity result = Robolectric.buildActivity(HomePayResultActivity.class).setup().get();
        assertTrue(result.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
