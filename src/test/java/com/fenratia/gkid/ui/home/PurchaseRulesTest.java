/*
 * Tests for the two purchase pages. The older PurchaseActivity is opened through a web page's jump
 * and picks a package in a bottom-sheet dialog. The newer HomePurchaseActivity is opened from a
 * course and moves from level to plan with repeated clicks on one button. Each test signs in,
 * except the signed-out one, and then walks the page to the pay step. Most tests finish by reading
 * the level, plan index, gift flag or group-buy data from the Intent the page starts. The
 * group-buy test also follows the order through the pay page to the JSON body of the Alipay order
 * request.
 */
package com.fenratia.gkid.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.gkid.CourseListRsp;
import com.fenratia.gkid.network.gkid.SmartCourseRsp;
import com.fenratia.gkid.ui.login.LoginEvent;
import com.fenratia.gkid.ui.login.LoginSelectActivity;
import com.fenratia.gkid.ui.main.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The level and plan choice of both purchase pages, the alphabet-course gift, group buying, signing in first. */
public class PurchaseRulesTest extends HomeMallTestCase {

    /** The older page for a course, opened by its web page's "jump". */
    private PurchaseActivity openOlder(MainActivity main, String type) {
        // A course bean with only a name and a type is enough for the page, and the type decides
        // which course list it loads.
        CourseListRsp.AvailableCourseBean course = new CourseListRsp.AvailableCourseBean();
        course.setName("英语课");
        course.setType(type);
        jump(main, PurchaseActivity.class, "url", "https://www.eduapp.example/app/inner/trial.html",
                "title", "英语课", "courseType", type, "courseBean", course);
        return next(main, PurchaseActivity.class);
    }

    private static View packageSheet(PurchaseActivity purchase) throws Exception {
        purchase.findViewById(R.id.tv_purchase_now).performClick();
        idle(20);
        // The sheet is a DialogFragment with the tag "purchase", and its views live in the
        // dialog's own window rather than in the activity, so the window's decor view is what
        // later taps must search.
        return ((DialogFragment) purchase.getSupportFragmentManager().findFragmentByTag("purchase")).getDialog()
                .getWindow().getDecorView();
    }

    private static SmartCourseRsp.MenuPageBean.LevelsBean level(Intent pay) {
        // The pay Intent carries the chosen level as a JSON string under levelsBeanJson, and the
        // level is read back from it with Gson.
        return new Gson().fromJson(pay.getStringExtra("levelsBeanJson"), SmartCourseRsp.MenuPageBean.LevelsBean.class);
    }

    @Test
    public void packageDialogStartsOnTheDefaultLevelAndPaysForIt() throws Exception {
        signIn("13800000001");
        PurchaseActivity purchase = openOlder(startMain(), "trial-reading");
        waitFor(() -> purchase.findViewById(R.id.tv_purchase_now).isEnabled());
        // The trial-reading type loads the trial list exactly once before the buy button is
        // enabled.
        assertEquals(1, calls("gkids/smart_trial_course_list_v2").size());

        View sheet = packageSheet(purchase);
        sheet.findViewById(R.id.ll_purchase).performClick();
        // The older page starts the pay page for a result, so its Intent is taken from the
        // started-for-result queue.
        Intent pay = shadowOf(purchase).getNextStartedActivityForResult().intent;
        assertEquals("default level 2 of the trial list", 2, level(pay).getLevel());
        // The default of −1 makes the test fail if the plan index extra is missing, instead of
        // reading a false 0.
        assertEquals(0, pay.getIntExtra("planIndex", -1));
    }

    @Test
    public void packageDialogMadeAgainWithItsPageStillPays() throws Exception {
        signIn("13800000001");
        PurchaseActivity purchase = openOlder(startMain(), "trial-reading");
        waitFor(() -> purchase.findViewById(R.id.tv_purchase_now).isEnabled());
        packageSheet(purchase);
        // turned while the sheet is up: the page and its sheet are made again from the saved state
        Bundle state = new Bundle();
        // Saves the page's state while the sheet is showing and builds a new page from the same
        // Intent and that state, as happens when the screen is rotated. The FragmentManager then
        // brings back the dialog under its tag.
        purchase.onSaveInstanceState(state);
        PurchaseActivity again = Robolectric.buildActivity(PurchaseActivity.class, purchase.getIntent()).setup(state).get();
        idle(20);
        ((DialogFragment) again.getSupportFragmentManager().findFragmentByTag("purchase")).getDialog()
                .findViewById(R.id.ll_purchase).performClick();
        Intent pay = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(2, level(pay).getLevel());
        // The rebuilt page still carries the course bean from its Intent into the pay Intent.
        assertEquals("trial-reading", ((CourseListRsp.AvailableCourseBean) pay.getSerializableExtra("courseBean")).getType());
    }

    @Test
    public void planChosenOnALevelWithMorePlansFallsBackToTheFirstPlanOfTheNextLevel() throws Exception {
        signIn("13800000001");
        PurchaseActivity purchase = openOlder(startMain(), "reading");
        waitFor(() -> purchase.findViewById(R.id.tv_purchase_now).isEnabled());
        View sheet = packageSheet(purchase);
        // The ¥399 plan exists only on the first level; after switching to L2, the sheet falls
        // back to L2's first plan, which costs ¥199, and sends plan index 0.
        tap(sheet, "¥399");
        tap(sheet, "L2");
        assertEquals("¥199", ((TextView) sheet.findViewById(R.id.tv_price)).getText().toString());

        sheet.findViewById(R.id.ll_purchase).performClick();
        Intent pay = shadowOf(purchase).getNextStartedActivityForResult().intent;
        assertEquals(2, level(pay).getLevel());
        assertEquals(0, pay.getIntExtra("planIndex", -1));
    }

    @Test
    public void signedOutPurchasePagesLeadToLoginAndTheNewerLoadsAfterIt() throws Exception {
        MainActivity main = startMain();
        PurchaseActivity older = openOlder(main, "reading");
        older.findViewById(R.id.tv_purchase_now).performClick();
        // Signed out, the older page's buy button opens the login chooser instead of the sheet.
        assertEquals(LoginSelectActivity.class.getName(), shadowOf(older).getNextStartedActivity().getComponent().getClassName());

        // the course tab's buy button (signed out) opens the trial course
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.rv_home)).getAdapter().getItemCount() == 3);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_lesson);
        // The course tab's signed-out button opens the newer page for the trial course, which
        // shows the gift panel.
        main.findViewById(R.id.tv_pay_now_login).performClick();
        HomePurchaseActivity newer = next(main, HomePurchaseActivity.class);
        assertEquals("trial-reading", newer.getIntent().getStringExtra("courseType"));
        assertEquals(View.VISIBLE, newer.findViewById(R.id.cl_gift).getVisibility());
        newer.findViewById(R.id.ll_purchase).performClick();
        assertEquals(LoginSelectActivity.class.getName(), shadowOf(newer).getNextStartedActivity().getComponent().getClassName());
        idle(100);
        // While signed out, the newer page neither opens the pay page nor loads either course
        // list.
        assertTrue(calls("gkids/smart_course_list_all_v2").isEmpty() && calls("gkids/smart_trial_course_list_v2").isEmpty());

        signIn("13800000001");
        // After signing in, posting the LoginEvent makes the already open page load its levels,
        // which changes its label to the level step.
        EventBus.getDefault().post(new LoginEvent(true, false));
        waitFor(() -> "选择等级".equals(text(newer, R.id.tv_label)));
    }

    @Test
    public void trialCourseBuysTheRecommendedLevelsFirstPlanFromTheLevelList() throws Exception {
        signIn("13800000001");
        HomePurchaseActivity purchase = openCourse(startMain(), "英语启蒙体验课");
        // The first click shows the recommended level's first plan at ¥199 with the plan list
        // hidden, and the second click starts the pay page.
        purchase.findViewById(R.id.ll_purchase).performClick();
        assertEquals("¥199", text(purchase, R.id.tv_price));
        assertEquals("立即购买", text(purchase, R.id.tv_label));
        assertEquals(View.GONE, purchase.findViewById(R.id.cl_plan).getVisibility());

        purchase.findViewById(R.id.ll_purchase).performClick();
        Intent pay = shadowOf(purchase).getNextStartedActivity();
        assertEquals(1, level(pay).getLevel());
        assertEquals(0, pay.getIntExtra("planIndex", -1));
    }

    @Test
    public void alphabetCourseGiftIsTakenWithTheLevelThatOffersIt() throws Exception {
        signIn("13800000001");
        HomePurchaseActivity purchase = openCourse(startMain(), "英语系统课 L1");
        // The first click opens the level list; after L2 is chosen, the second click moves on to
        // the plans, where the alphabet-course panel appears.
        purchase.findViewById(R.id.ll_purchase).performClick();
        tap(purchase.findViewById(R.id.rv_levels), "L2");
        purchase.findViewById(R.id.ll_purchase).performClick();
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.cl_letter).getVisibility());
        assertEquals("限时赠送字\n母课", text(purchase, R.id.tv_letter_deco));

        // On the ¥999 plan the gift is enabled and selected, and it is sent as letterSelected
        // true.
        tap(purchase.findViewById(R.id.rv_plans), "¥999");
        assertTrue(purchase.findViewById(R.id.cl_letter).isEnabled());
        assertTrue(purchase.findViewById(R.id.iv_letter_check).isSelected());
        assertEquals("限时赠 ¥99", text(purchase, R.id.tv_letter_desc));
        purchase.findViewById(R.id.ll_purchase).performClick();
        Intent pay = shadowOf(purchase).getNextStartedActivity();
        assertEquals(2, level(pay).getLevel());
        assertTrue(pay.getBooleanExtra("letterSelected", false));

        // declined: the order goes without it
        purchase.findViewById(R.id.cl_letter).performClick();
        // A click on the panel clears the gift. The pause keeps the next buy click from being
        // dropped, and the default of true means only an explicit false passes.
        assertFalse(purchase.findViewById(R.id.iv_letter_check).isSelected());
        Thread.sleep(1100);
        purchase.findViewById(R.id.ll_purchase).performClick();
        assertFalse(shadowOf(purchase).getNextStartedActivity().getBooleanExtra("letterSelected", true));
    }

    @Test
    public void fourWeekReadingPlanOffersTheGroupBuyPriceWhichThePayPageCharges() throws Exception {
        signIn("13800000001");
        HomePurchaseActivity purchase = openCourse(startMain(), "英语系统课 L1");
        // Two clicks reach the plan step, and choosing the four-week ¥399 plan loads the group-buy
        // offer for the reading category with period 4.
        purchase.findViewById(R.id.ll_purchase).performClick();
        purchase.findViewById(R.id.ll_purchase).performClick();
        tap(purchase.findViewById(R.id.rv_plans), "¥399");
        waitFor(() -> purchase.findViewById(R.id.cl_group_buy).getVisibility() == View.VISIBLE);
        assertTrue(awaitCall("gkids/group_buy_plan").path.contains("origin=acf09&category=reading&period=4"));
        // While the group-buy choice is showing, the normal bottom bar is hidden.
        assertEquals(View.GONE, purchase.findViewById(R.id.cl_bottom_bar_container).getVisibility());
        assertEquals("¥399", text(purchase, R.id.tv_single_price));
        assertEquals("¥299", text(purchase, R.id.tv_group_buy_price));

        // The left button buys at the single price, so its pay Intent has no groupBuyRsp; the
        // right button opens the pay page with the group price.
        purchase.findViewById(R.id.ll_group_buy_left).performClick();
        assertNull(shadowOf(purchase).getNextStartedActivity().getSerializableExtra("groupBuyRsp"));
        purchase.findViewById(R.id.ll_group_buy_right).performClick();
        HomePayActivity pay = open(purchase, HomePayActivity.class).get();
        // A group buy applies no coupon, so the discount reads as none and the price stays at
        // ¥299.
        waitFor(() -> !calls("gkids/user/u1001/course_coupons").isEmpty() && "暂无可用".equals(text(pay, R.id.tv_discount)));
        assertEquals("a group buy takes no coupon", "¥ 299", text(pay, R.id.tv_price));

        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        waitFor(() -> pay.findViewById(R.id.tv_pay).isEnabled());
        pay.findViewById(R.id.iv_type_alipay).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        JsonObject order = JsonParser.parseString(awaitCall("gkids/user/alipay_order").body).getAsJsonObject();
        // The order body gives the price in hundredths of a yuan, ¥299 × 100 = 29900, and includes
        // the group-buy plan id instead of a coupon list.
        assertEquals(29900, order.get("price_paid").getAsInt());
        assertEquals(11, order.get("group_buy_plan_id").getAsInt());
        assertFalse(order.has("coupon_list"));
    }
}
