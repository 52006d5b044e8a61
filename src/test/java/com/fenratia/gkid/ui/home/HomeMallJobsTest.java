/*
 * Drives the home tab, the purchase and pay pages, the coupon wallet, the address book and the
 * lesson cards end to end under Robolectric, against the backend server the base case starts. Each
 * test clicks real views and reads the intent that a click records. It then builds the next screen
 * itself from that intent, so a screen exists only once the test asks for it. Assertions check
 * intent extras, shown texts and the JSON bodies the server recorded, so names, prices, row counts
 * and coupon ids mirror the served test data.
 */
package com.fenratia.gkid.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.AddAddress;
import com.fenratia.gkid.network.gkid.CourseListRsp;
import com.fenratia.gkid.network.gkid.SmartCourseRsp;
import com.fenratia.gkid.ui.base.VideoActivity;
import com.fenratia.gkid.ui.base.WebActivity;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.me.address.AddAddressActivity;
import com.fenratia.gkid.ui.me.address.AddressListActivity;
import com.fenratia.gkid.ui.me.coupon.CouponListActivity;
import com.fenratia.gkid.utils.SharedPreferencesHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/** One test a job of the home tab, the course purchase and pay pages, the coupon wallet and the address book. */
public class HomeMallJobsTest extends HomeMallTestCase {

    /**
     * The signed-out home tab: banner pages open the web page they carry, course rows open the
     * purchase page, and the first-run guide is shown only until its flag is stored.
     */
    @Test
    public void homeTabShowsBannerAndCoursesOpensThemAndGuidesOnce() throws Exception {
        MainActivity main = startMain();
        RecyclerView courses = main.findViewById(R.id.rv_home);
        // The course list loads asynchronously from the server; three rows is the served course
        // count, so waiting for it means the list has bound its data.
        waitFor(() -> courses.getAdapter().getItemCount() == 3);
        // Advances the main looper 600 ms so that delayed work posted after loading has run before
        // the banner and the guide are checked.
        idle(600);

        ConvenientBanner<?> banner = main.findViewById(R.id.cb_banner);
        assertNotNull("banner row above the courses", banner);
        // The banner's first child is taken to be its ViewPager; the cast fails if the banner's
        // layout nests it differently.
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        assertEquals(2, pages.getAdapter().getCount());
        pages.getChildAt(0).performClick();
        // getNextStartedActivity removes the recorded intent, so each call returns the next start
        // and a missing start gives null.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.eduapp.example/app/inner/trial.html", page.getStringExtra("url"));
        assertEquals("7天英语体验课", page.getStringExtra("title"));

        // the first-run guide over the first course row, remembered
        assertNotNull(showcase(main));
        // This stored flag is what the second MainActivity below reads, which is why it shows no
        // guide.
        assertTrue(SharedPreferencesHelper.getBoolean(main, "caseShowed", false));

        tap(courses, "英语系统课 L1");
        HomePurchaseActivity purchase = next(main, HomePurchaseActivity.class);
        assertEquals("reading", purchase.getIntent().getStringExtra("courseType"));
        assertEquals("https://www.eduapp.example/app/inner/system.html", purchase.getIntent().getStringExtra("url"));

        // A second main screen in the same test shares the preferences written above, so it must
        // not show the guide again.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ((RecyclerView) again.findViewById(R.id.rv_home)).getAdapter().getItemCount() == 3);
        idle(600);
        assertNull("the guide shows once", showcase(again));
    }

    /**
     * The older purchase page, reached the way a web page's "jump" message reaches it; the course
     * bean goes through Gson inside jump, like any other parameter.
     */
    @Test
    public void olderFlowPicksLevelAndPlanInThePackageDialogThenPays() throws Exception {
        signIn("13800000001");
        MainActivity main = startMain();
        CourseListRsp.AvailableCourseBean course = new CourseListRsp.AvailableCourseBean();
        course.setName("英语系统课 L1");
        course.setType("reading");
        jump(main, PurchaseActivity.class, "url", "https://www.eduapp.example/app/inner/system.html",
                "title", "英语系统课", "courseType", "reading", "courseBean", course);
        PurchaseActivity purchase = next(main, PurchaseActivity.class);
        // The purchase button stays disabled until the page's data has loaded.
        waitFor(() -> purchase.findViewById(R.id.tv_purchase_now).isEnabled());
        assertEquals("为宝宝选择合适的等级\n根据年龄和基础推荐", text(purchase, R.id.tv_description));

        purchase.findViewById(R.id.tv_purchase_now).performClick();
        // The dialog fragment is committed asynchronously, so the test waits until the fragment
        // manager can find it by tag.
        waitFor(() -> purchase.getSupportFragmentManager().findFragmentByTag("purchase") != null);
        // The sheet's views live in the dialog's own window, not in the activity's, so text
        // lookups must start from the dialog's decor view.
        View sheet = ((DialogFragment) purchase.getSupportFragmentManager().findFragmentByTag("purchase")).getDialog()
                .getWindow().getDecorView();
        tap(sheet, "L2");
        tap(sheet, "¥999");
        assertEquals("¥999", ((android.widget.TextView) sheet.findViewById(R.id.tv_price)).getText().toString());
        sheet.findViewById(R.id.ll_purchase).performClick();

        // This page starts the pay page for a result, so the start is read with
        // getNextStartedActivityForResult rather than getNextStartedActivity.
        Intent pay = shadowOf(purchase).getNextStartedActivityForResult().intent;
        assertEquals(HomePayActivity.class.getName(), pay.getComponent().getClassName());
        // The chosen level travels as a JSON string extra and is decoded here with the same bean
        // class.
        SmartCourseRsp.MenuPageBean.LevelsBean level = new Gson().fromJson(pay.getStringExtra("levelsBeanJson"),
                SmartCourseRsp.MenuPageBean.LevelsBean.class);
        assertEquals(2, level.getLevel());
        // 1 is the index of the ¥999 plan in the served plan list.
        assertEquals(1, pay.getIntExtra("planIndex", -1));
    }

    /**
     * The newer purchase page uses one button for three steps, and its label tells the step:
     * "选择等级" opens the level panel, "选好了" confirms the level and shows the plans, and "立即购买"
     * starts the pay page.
     */
    @Test
    public void newerFlowGoesFromLevelToPlanToPay() throws Exception {
        signIn("13800000001");
        HomePurchaseActivity purchase = openCourse(startMain(), "英语系统课 L1");

        purchase.findViewById(R.id.ll_purchase).performClick();
        assertEquals("推荐等级L1", text(purchase, R.id.tv_dialog_recommend));
        assertEquals("选好了", text(purchase, R.id.tv_label));
        purchase.findViewById(R.id.ll_purchase).performClick();
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.cl_plan).getVisibility());
        assertEquals("L1", text(purchase, R.id.tv_dialog_desc));

        // A plan row sets both the price shown and the button label.
        tap(purchase.findViewById(R.id.rv_plans), "6个月");
        assertEquals("¥999", text(purchase, R.id.tv_price));
        assertEquals("立即购买", text(purchase, R.id.tv_label));
        purchase.findViewById(R.id.ll_purchase).performClick();

        // Unlike the older page, this one starts the pay page with a plain start, not for a
        // result.
        Intent pay = shadowOf(purchase).getNextStartedActivity();
        assertEquals(HomePayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1, new Gson().fromJson(pay.getStringExtra("levelsBeanJson"), SmartCourseRsp.MenuPageBean.LevelsBean.class).getLevel());
        assertEquals(1, pay.getIntExtra("planIndex", -1));
        // The default given to getBooleanExtra is true, so false here shows that the extra was
        // actually sent as false.
        assertFalse("L1 offers no alphabet course", pay.getBooleanExtra("letterSelected", true));
        assertNull(pay.getSerializableExtra("groupBuyRsp"));
    }

    /**
     * The pay page: it shows the default address and the best coupon, lets the user pick another
     * address, orders through WeChat, and on return asks the server whether the order was paid.
     */
    @Test
    public void payTakesTheChosenAddressAndBestCouponAndOrdersThroughWechat() throws Exception {
        signIn("13800000001");
        // Without an installed WeChat package carrying the SDK's expected signature, the WeChat
        // pay path would not be taken.
        installWechat(0x22000001);
        AddAddress other = new AddAddress();
        other.setName("李先生");
        other.setPhone("13900000000");
        other.setDistrict("广东省 深圳市 南山区");
        other.setAddress("科技园1号");
        // The address is added through the API before the pay page opens, so the address list
        // holds two rows; blockingFirst waits until the request has completed.
        NetworkApi.getInstance().addAddress(other).blockingFirst();
        // The controller is kept so that the page can be paused and resumed later, as it is on
        // coming back from WeChat.
        ActivityController<HomePayActivity> controller = openPay(startMain(), "¥999");
        HomePayActivity pay = controller.get();
        // The address and the coupon load separately, so the test waits for both before checking
        // the total.
        waitFor(() -> "王女士".equals(text(pay, R.id.tv_addr_name)) && "立减50".equals(text(pay, R.id.tv_discount)));
        // 999 minus the coupon's 50 gives the 949 shown.
        assertEquals("¥ 949", text(pay, R.id.tv_price));

        // The address row opens the list for a result. The list is built from that very intent; a
        // tap on a row finishes it with a result, and receiveResult hands that result back to the
        // pay page.
        pay.findViewById(R.id.cl_address).performClick();
        Intent select = shadowOf(pay).getNextStartedActivityForResult().intent;
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, select).setup().get();
        waitFor(() -> find(list.findViewById(R.id.recyclerView), "李先生") != null);
        tap(list.findViewById(R.id.recyclerView), "李先生");
        assertTrue(list.isFinishing());
        shadowOf(pay).receiveResult(select, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("李先生", text(pay, R.id.tv_addr_name));

        pay.findViewById(R.id.tv_pay).performClick();
        JsonObject order = JsonParser.parseString(awaitCall("gkids/user/wx_order").body).getAsJsonObject();
        assertEquals("reading", order.get("course_type").getAsString());
        assertEquals(1, order.get("level").getAsInt());
        assertEquals(6, order.get("duration").getAsInt());
        // price_paid is the plan price in hundredths (999 × 100 = 99900), not the 949 left after
        // the coupon.
        assertEquals(99900, order.get("price_paid").getAsInt());
        assertEquals(31, order.getAsJsonArray("coupon_list").get(0).getAsInt());
        assertEquals("李先生", order.get("delivery_name").getAsString());
        // The delivery address is the district and the street joined by a single space.
        assertEquals("广东省 深圳市 南山区 科技园1号", order.get("delivery_address").getAsString());

        // back from WeChat: the result is read from the server; unpaid keeps the page
        controller.pause().resume();
        // The notify request carries the prepay value taken from the served order answer.
        assertTrue(awaitCall("gkids/user/wx_pay_notify").body.contains("prepay-reading"));
        // Lets the posted handling of the unpaid answer run before the test checks that the page
        // stayed open.
        idle(100);
        assertFalse(pay.isFinishing());
    }

    /**
     * The new-year web page: a bridge call from the page shows the native pay sheet, and Alipay is
     * chosen after a confirmation dialog.
     */
    @Test
    public void newYearPageOpensThePaySheetAndOrdersThroughAlipay() throws Exception {
        signIn("13800000001");
        // Both permissions are granted up front, so no permission prompt stands in the way of the
        // Alipay path.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        MainActivity main = startMain();
        jump(main, NewYearPurchaseActivity.class, "url", "https://www.eduapp.example/app/inner/new_year.html", "title", "新年课");
        NewYearPurchaseActivity page = next(main, NewYearPurchaseActivity.class);

        // The page's bridge call is delivered as the page-side library would send it, and it shows
        // the sheet's background.
        fromPage(page, "newYearCourseOrder", "{}");
        assertEquals(View.VISIBLE, page.findViewById(R.id.view_background).getVisibility());
        page.findViewById(R.id.tv_ali_pay).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        JsonObject order = JsonParser.parseString(awaitCall("gkids/user/alipay_order_ext").body).getAsJsonObject();
        assertEquals("120_2", order.get("purchase_type").getAsString());
        assertEquals("93edc", order.get("origin").getAsString());
        // PayTask is not given PaidTest's paid shadow in this class, so the payment ends
        // unfinished: a toast says so and no notify request is made.
        waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(calls("gkids/user/alipay_notify_ext").isEmpty());
        assertFalse(page.isFinishing());
    }

    /**
     * A usable coupon in the me tab's wallet shows "立即使用", and tapping it opens the purchase page
     * of the course it fits.
     */
    @Test
    public void usableCouponInTheWalletOpensTheCourseItFits() throws Exception {
        signIn("13800000001");
        MainActivity main = startMain();
        // Waits for the home list first, so that the home tab's loading has finished before the
        // tab is switched.
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.rv_home)).getAdapter().getItemCount() == 3);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_me);
        main.findViewById(R.id.ll_coupon).performClick();
        CouponListActivity wallet = next(main, CouponListActivity.class);
        View list = wallet.findViewById(R.id.xRecyclerView);
        waitFor(() -> find(list, "新用户优惠券") != null);
        assertEquals("立即使用", ((TextView) find(list, "立即使用")).getText().toString());

        tap(list, "新用户优惠券");
        // Read through main's shadow; the test relies on the wallet's start being found there too.
        HomePurchaseActivity purchase = next(main, HomePurchaseActivity.class);
        assertEquals("reading", purchase.getIntent().getStringExtra("courseType"));
    }

    /**
     * Adds an address through the form and the three-level area picker, then sees it in the list.
     */
    @Test
    public void addressBookAddsAnAddressPickedInTheAreaPicker() throws Exception {
        signIn("13800000001");
        MainActivity main = startMain();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_me);
        main.findViewById(R.id.ll_address).performClick();
        // open keeps the controller so the list can be paused and resumed after the save.
        ActivityController<AddressListActivity> list = open(main, AddressListActivity.class);
        View rows = list.get().findViewById(R.id.recyclerView);
        waitFor(() -> find(rows, "王女士") != null);

        tap(list.get().findViewById(R.id.toolbar), "添加新地址");
        AddAddressActivity add = next(list.get(), AddAddressActivity.class);
        ((EditText) add.findViewById(R.id.et_name)).setText("李先生");
        ((EditText) add.findViewById(R.id.et_phone_no)).setText("13900000000");
        ((EditText) add.findViewById(R.id.et_address)).setText("科技园1号");
        add.findViewById(R.id.tv_area).performClick();
        View picker = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // The picker reuses one list for province, city and district, so the three taps go to the
        // same view, each after the previous tap has reloaded it.
        tap(picker, "广东省");
        tap(picker, "深圳市");
        tap(picker, "南山区");
        assertEquals("广东省 深圳市 南山区", text(add, R.id.tv_area));
        tap(add.findViewById(R.id.toolbar), "保存");

        waitFor(add::isFinishing);
        // The saved form is posted as JSON, and the district field is the picker's three parts
        // joined by spaces.
        JsonObject added = JsonParser.parseString(awaitCall("gkids/user/address").body).getAsJsonObject();
        assertEquals("广东省 深圳市 南山区", added.get("district").getAsString());
        // Pausing and resuming the list is what makes the new row appear here.
        list.pause().resume();
        waitFor(() -> find(rows, "李先生") != null);
        assertNotNull(find(rows, "广东省 深圳市 南山区 科技园1号"));
    }

    /**
     * A lesson-tab card opens its page, and play requests a presigned video URL before starting
     * the video player.
     */
    @Test
    public void amyCardPlaysItsVideoThroughAPresignedUrl() throws Exception {
        signIn("13800000001");
        MainActivity main = startMain();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_lesson);
        View cards = main.findViewById(R.id.xrv_card);
        waitFor(() -> find(cards, "Amy读绘本 第1期") != null);
        tap(cards, "Amy读绘本 第1期");
        AmyActivity amy = next(main, AmyActivity.class);
        assertEquals("Reading with Amy", text(amy, R.id.tv_tip));

        amy.findViewById(R.id.ll_play).performClick();
        // The player starts only after the presign answer arrives, so the test waits with peek,
        // which leaves the intent in place for the next line to take.
        waitFor(() -> shadowOf(amy).peekNextStartedActivity() != null);
        Intent video = shadowOf(amy).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://app.eduapp.example/static/video/amy/1.mp4?signature=stand-in", video.getStringExtra("url"));
        assertEquals("Amy读绘本 第1期", video.getStringExtra("title"));
        assertTrue(calls("gkids/download/presign_urls").get(0).body.contains("\"videos\""));
    }

    /**
     * Looks only at the decor view's direct children and returns the first guide view found, or
     * null when none is shown.
     */
    static MaterialShowcaseView showcase(MainActivity main) {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialShowcaseView) {
                return (MaterialShowcaseView) decor.getChildAt(i);
            }
        }
        return null;
    }
}
