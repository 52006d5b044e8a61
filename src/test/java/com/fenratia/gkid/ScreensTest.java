/*
 * Opens the app's screens the way a user reaches them: tabs, list rows, buttons, dialogs, web-page
 * jump messages and the intents the activities start. It then runs one layout check on each
 * screen. The check idles the main looper for about a second and walks the visible view tree. It
 * collects clickable views with no size, off the window or showing nothing; texts off the window
 * or without room for their lines; and pairs of fixed texts whose visible rectangles meet. The
 * opened helper builds each next activity from the last intent the previous one started, so every
 * step must follow the one that started it.
 */
package com.fenratia.gkid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.SmartCourseRsp;
import com.fenratia.gkid.ui.AutoUpdateManager;
import com.fenratia.gkid.ui.base.H5NativeInteraction;
import com.fenratia.gkid.ui.base.PhotoActivity;
import com.fenratia.gkid.ui.base.VideoActivity;
import com.fenratia.gkid.ui.base.WebActivity;
import com.fenratia.gkid.ui.correction.CorrectionActivity;
import com.fenratia.gkid.ui.correction.CorrectionListActivity;
import com.fenratia.gkid.ui.course.AnswerActivity;
import com.fenratia.gkid.ui.course.CourseReportActivity;
import com.fenratia.gkid.ui.course.GillyChangeClothActivity;
import com.fenratia.gkid.ui.course.GuideLessonActivity;
import com.fenratia.gkid.ui.course.HomeworkActivity;
import com.fenratia.gkid.ui.course.HomeworkUploadActivity;
import com.fenratia.gkid.ui.course.OpDiamondActivity;
import com.fenratia.gkid.ui.course.PrepareLessonActivity;
import com.fenratia.gkid.ui.course.PunchDialog;
import com.fenratia.gkid.ui.course.QuizActivity;
import com.fenratia.gkid.ui.course.ScheduleActivity;
import com.fenratia.gkid.ui.course.moments.MomentsActivity;
import com.fenratia.gkid.ui.fm.MusicActivity;
import com.fenratia.gkid.ui.home.AmyActivity;
import com.fenratia.gkid.ui.home.HomePayActivity;
import com.fenratia.gkid.ui.home.HomePayResultActivity;
import com.fenratia.gkid.ui.home.HomePurchaseActivity;
import com.fenratia.gkid.ui.home.NewYearPurchaseActivity;
import com.fenratia.gkid.ui.home.PurchaseActivity;
import com.fenratia.gkid.ui.login.LoginCodeActivity;
import com.fenratia.gkid.ui.login.LoginPhoneActivity;
import com.fenratia.gkid.ui.login.LoginSelectActivity;
import com.fenratia.gkid.ui.login.PhoneTransferActivity;
import com.fenratia.gkid.ui.login.TransferCodeActivity;
import com.fenratia.gkid.ui.login.WechatAuthEvent;
import com.fenratia.gkid.ui.main.AgreementActivity;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.main.StartPageActivity;
import com.fenratia.gkid.ui.main.WechatBindSuccessActivity;
import com.fenratia.gkid.ui.me.AboutActivity;
import com.fenratia.gkid.ui.me.FeedbackActivity;
import com.fenratia.gkid.ui.me.ScanActivity;
import com.fenratia.gkid.ui.me.SettingActivity;
import com.fenratia.gkid.ui.me.address.AddAddressActivity;
import com.fenratia.gkid.ui.me.address.AddressListActivity;
import com.fenratia.gkid.ui.me.coupon.CouponListActivity;
import com.fenratia.gkid.ui.me.course.CustomizeCourseActivity;
import com.fenratia.gkid.ui.me.course.MyCourseActivity;
import com.fenratia.gkid.ui.me.gilly.GrowingStarActivity;
import com.fenratia.gkid.ui.me.gilly.GrowingStarListActivity;
import com.fenratia.gkid.ui.me.mall.ExchangeActivity;
import com.fenratia.gkid.ui.me.mall.ExchangeResultActivity;
import com.fenratia.gkid.ui.me.mall.MallActivity;
import com.fenratia.gkid.ui.me.mall.MallDetailActivity;
import com.fenratia.gkid.ui.me.mall.MallExpressActivity;
import com.fenratia.gkid.ui.me.mall.MyAwardActivity;
import com.fenratia.gkid.ui.me.mall.ShowerActivity;
import com.fenratia.gkid.ui.me.mall.ShowerDialog;
import com.fenratia.gkid.ui.me.mall.ShowerShareActivity;
import com.fenratia.gkid.ui.me.mall.ToAwardActivity;
import com.fenratia.gkid.ui.me.order.ExpressActivity;
import com.fenratia.gkid.ui.me.order.MyOrderActivity;
import com.fenratia.gkid.ui.me.order.MyOrderV2Activity;
import com.fenratia.gkid.ui.me.order.OrderDetailActivity;
import com.fenratia.gkid.ui.me.order.SystemCourseOrderActivity;
import com.fenratia.gkid.ui.me.report.ReportActivity;
import com.fenratia.gkid.ui.me.report.WeeklyActivity;
import com.fenratia.gkid.ui.me.teacher.MyTeacherActivity;
import com.fenratia.gkid.ui.picture.PictureHistoryActivity;
import com.fenratia.gkid.ui.picture.listen.PictureListenActivity;
import com.fenratia.gkid.ui.picture.load.PictureLoadActivity;
import com.fenratia.gkid.ui.picture.read.PictureReadActivity;
import com.fenratia.gkid.ui.picture.search.PictureSearchActivity;
import com.fenratia.gkid.ui.picture.teacher.TeacherPictureActivity;
import com.fenratia.gkid.ui.user.AddUserInfoActivity;
import com.fenratia.gkid.ui.user.newest.FirstUserInfoActivity;
import com.fenratia.gkid.ui.user.newest.LastUserInfoActivity;
import com.fenratia.gkid.ui.user.newest.UpdateUserInfoActivity;
import com.fenratia.gkid.ui.user.newest.UpdateUserNameActivity;
import com.fenratia.gkid.utils.SharedPreferencesHelper;
import com.fenratia.media.player.PlaybackService;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * The jobs' screens as a user sees them: each opened as the program opens it and laid out on
 * Robolectric's 320×470 window, every view the code makes clickable must show and have a size
 * (an image, a shape or a word), and every text on it must be on the screen, not drawn over another,
 * with the room its lines need. Native graphics measure the texts as a phone does.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest extends AppTestCase {

    @Test
    public void mainTabs() throws Exception {
        signIn("13800000001");
        MainActivity main = startMain();
        check(main);
        // Each tab click swaps what the main screen shows, so the same activity is checked once
        // per tab after the default tab.
        for (int id : new int[]{R.id.navigation_lesson, R.id.navigation_picture, R.id.navigation_me}) {
            main.findViewById(id).performClick();
            check(main);
        }
    }

    @Test
    public void homePurchasePayAndMallScreens() throws Exception {
        signIn("13800000001");
        MainActivity main = startMain();
        RecyclerView courses = main.findViewById(R.id.rv_home);
        // Waits for all three home rows. Rows 1 and 2 below each open a purchase page.
        waitFor(() -> courses.getAdapter().getItemCount() == 3);
        // the purchase pages are checked with their sheet up: at rest it waits below the screen
        HomePurchaseActivity purchase = null;
        for (int row : new int[]{1, 2}) { // the trial course, then the system course: the level sheet
            courses.scrollToPosition(row);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out
            // findViewHolderForAdapterPosition returns null until the row is laid out, which the
            // scroll and the 100 ms idle provide.
            courses.findViewHolderForAdapterPosition(row).itemView.performClick();
            // page is a fresh final variable so the lambda below can use it. purchase keeps the
            // last page opened, the row-2 course, for the steps after the loop.
            HomePurchaseActivity page = purchase = opened(main, HomePurchaseActivity.class);
            // The purchase button is disabled until the page's data has loaded, so the click waits
            // for it.
            waitFor(() -> page.findViewById(R.id.ll_purchase).isEnabled());
            page.findViewById(R.id.ll_purchase).performClick();
            check(page);
        }
        purchase.findViewById(R.id.tv_dialog_recommend).performClick();
        check(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "RecommendLevelDialog");
        ShadowDialog.getLatestDialog().dismiss();
        purchase.findViewById(R.id.ll_purchase).performClick(); // the plan sheet
        check(purchase);
        RecyclerView plans = purchase.findViewById(R.id.rv_plans);
        // Child 2 of the plan list is checked first. Child 1 is then picked, and the purchase
        // button opens the pay page with it.
        plans.getChildAt(2).performClick(); // a four-week plan: single or group buy
        check(purchase);
        plans.getChildAt(1).performClick();
        purchase.findViewById(R.id.ll_purchase).performClick();
        HomePayActivity pay = opened(purchase, HomePayActivity.class);
        check(pay);
        pay.findViewById(R.id.cl_coupon).performClick();
        check(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "CouponDialog");
        ShadowDialog.getLatestDialog().dismiss();
        pay.findViewById(R.id.cl_address).performClick();
        AddressListActivity addresses = opened(pay, AddressListActivity.class);
        check(addresses);
        addresses.findViewById(R.id.tv_menu).performClick();
        AddAddressActivity add = opened(addresses, AddAddressActivity.class);
        check(add);
        add.findViewById(R.id.tv_area).performClick();
        check(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "AreaPickerView");
        ((RecyclerView) addresses.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.iv_edit).performClick();
        check(opened(addresses, AddAddressActivity.class));
        // paid, the pay page opens the result with its own level and plan (the stand-in answers unpaid)
        HomePayResultActivity.launch(pay, new Gson().fromJson(pay.getIntent().getStringExtra("levelsBeanJson"),
                SmartCourseRsp.MenuPageBean.LevelsBean.class), 1);
        check(opened(pay, HomePayResultActivity.class));

        // A jump action names an activity in Android_page and its values in Android_param. parse
        // starts it from main, and opened then takes that intent from main.
        H5NativeInteraction.parse(main, "{\"action\":\"jump\",\"Android_page\":\"" + PurchaseActivity.class.getName()
                + "\",\"Android_param\":{\"url\":\"https://www.eduapp.example/app/inner/system.html\",\"title\":\"英语系统课\","
                + "\"courseType\":\"reading\",\"courseBean\":{\"name\":\"英语系统课 L1\",\"type\":\"reading\"}}}");
        PurchaseActivity older = opened(main, PurchaseActivity.class);
        waitFor(() -> older.findViewById(R.id.tv_purchase_now).isEnabled());
        check(older);
        older.findViewById(R.id.tv_purchase_now).performClick();
        // The package sheet is a DialogFragment tagged "purchase" that appears after the click.
        // Its dialog window is checked as its own root.
        waitFor(() -> older.getSupportFragmentManager().findFragmentByTag("purchase") != null);
        check(((DialogFragment) older.getSupportFragmentManager().findFragmentByTag("purchase")).getDialog()
                .getWindow().getDecorView(), "PackageDialogFragment");
        H5NativeInteraction.parse(main, "{\"action\":\"jump\",\"Android_page\":\"" + NewYearPurchaseActivity.class.getName()
                + "\",\"Android_param\":{\"url\":\"https://www.eduapp.example/app/inner/new_year.html\",\"title\":\"新年课\"}}");
        NewYearPurchaseActivity newYear = opened(main, NewYearPurchaseActivity.class);
        WebView page = newYear.findViewById(R.id.wv_content);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "yy://" + Uri.encode(
                "{\"handlerName\":\"newYearCourseOrder\",\"data\":\"{}\",\"callbackId\":\"page_1\"}"));
        check(newYear);

        main.findViewById(R.id.navigation_lesson).performClick();
        XRecyclerView cards = main.findViewById(R.id.xrv_card);
        // More than five items, so position 5 exists; position 0 is the refresh header.
        waitFor(() -> cards.getAdapter().getItemCount() > 5);
        cards.scrollToPosition(5); // Amy's card, after the refresh header
        waitFor(() -> cards.findViewHolderForAdapterPosition(5) != null);
        cards.findViewHolderForAdapterPosition(5).itemView.performClick();
        check(opened(main, AmyActivity.class));

        main.findViewById(R.id.navigation_me).performClick();
        main.findViewById(R.id.ll_coupon).performClick();
        CouponListActivity wallet = opened(main, CouponListActivity.class);
        check(wallet);
        main.findViewById(R.id.ll_order).performClick();
        MyOrderActivity orders = opened(main, MyOrderActivity.class);
        check(orders);
        // The first order row, whose detail and express buttons each open a page from the orders
        // activity.
        View order = ((RecyclerView) orders.findViewById(R.id.rv_order)).getChildAt(0);
        order.findViewById(R.id.tv_detail).performClick();
        check(opened(orders, OrderDetailActivity.class));
        order.findViewById(R.id.tv_express).performClick();
        check(opened(orders, ExpressActivity.class));

        H5NativeInteraction.parse(main, "{\"action\":\"jump\",\"Android_page\":\"" + GrowingStarActivity.class.getName()
                + "\",\"Android_param\":{}}");
        GrowingStarActivity stars = opened(main, GrowingStarActivity.class);
        check(stars);
        stars.findViewById(R.id.tv_detail).performClick();
        check(opened(stars, GrowingStarListActivity.class));
        stars.findViewById(R.id.tv_mall).performClick();
        MallActivity mall = opened(stars, MallActivity.class);
        // The mall raises this dialog by itself, so waitFor runs the looper until the latest
        // dialog is of that class.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShowerDialog);
        check(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ShowerDialog");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_shower).performClick();
        ShowerActivity game = opened(mall, ShowerActivity.class);
        check(game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12)); // the count down to the rain
        game.onShowerTick(1, 0L); // the rain's last tick: its timer keeps the wall clock, which stands still here
        check(game);
        game.findViewById(R.id.tv_more_star).performClick();
        check(opened(game, ShowerShareActivity.class));
        // The mall is checked again now that the shower pages have been opened from it.
        check(mall);
        mall.findViewById(R.id.iv_shower_star_list).performClick();
        MyAwardActivity award = opened(mall, MyAwardActivity.class);
        check(award);
        H5NativeInteraction.parse(award, "{\"action\":\"jump\",\"Android_page\":\"" + ToAwardActivity.class.getName()
                + "\",\"Android_param\":{}}");
        check(opened(award, ToAwardActivity.class));
        ((RecyclerView) mall.findViewById(R.id.xrv_mall)).getChildAt(2).performClick();
        MallDetailActivity detail = opened(mall, MallDetailActivity.class);
        check(detail);
        WebView itemPage = detail.findViewById(R.id.wv_content);
        // buyNow with empty data opens the exchange page from the detail page.
        shadowOf(itemPage).getWebViewClient().shouldOverrideUrlLoading(itemPage, "yy://" + Uri.encode(
                "{\"handlerName\":\"buyNow\",\"data\":\"\",\"callbackId\":\"cb_1\"}"));
        ExchangeActivity exchange = opened(detail, ExchangeActivity.class);
        check(exchange);
        exchange.findViewById(R.id.tv_pay).performClick();
        // Pay asks for confirmation in an AlertDialog. Once it is confirmed, the exchange page
        // finishes and its last started intent is the result page.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        check(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "exchange confirm");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_conform).performClick();
        waitFor(exchange::isFinishing);
        ExchangeResultActivity exchanged = opened(exchange, ExchangeResultActivity.class);
        check(exchanged);
        exchanged.findViewById(R.id.tv_go_order).performClick();
        // The order tabs' intent is read from the mall's started activities, not from the result
        // page's.
        MyOrderV2Activity orderTabs = opened(mall, MyOrderV2Activity.class);
        ViewPager tabs = orderTabs.findViewById(R.id.viewPager);
        check(orderTabs); // the course orders' tab, its order's delivery and summary tabs
        ((RecyclerView) tabs.getChildAt(0).findViewById(R.id.xRecyclerView)).getChildAt(1).performClick();
        SystemCourseOrderActivity courseOrder = opened(orderTabs, SystemCourseOrderActivity.class);
        for (int tab = 0; tab < 2; tab++) {
            ((ViewPager) courseOrder.findViewById(R.id.viewPager)).setCurrentItem(tab);
            check(courseOrder);
        }
        courseOrder.findViewById(R.id.tv_change).performClick();
        check(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "change address");
        tabs.setCurrentItem(1); // the mall orders' tab, its order's delivery
        check(orderTabs);
        ((RecyclerView) tabs.getChildAt(1).findViewById(R.id.xRecyclerView)).getChildAt(1).performClick();
        check(opened(orderTabs, MallExpressActivity.class));
    }

    /** Lets the served answers arrive and the screen lay itself out, then checks what it shows. */
    protected void check(Activity activity) throws Exception {
        // The activity's simple class name names the screen in the failure message.
        check(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
    }

    @Test
    public void courseLessonReportAndCorrectionScreens() throws Exception {
        // Starts signed out. startMain sets the guide and consent flags, so the launcher goes
        // straight to main.
        MainActivity main = startMain();
        main.findViewById(R.id.navigation_lesson).performClick();
        check(main); // the course tab signed out: the login prompt
        signIn("13800000007");
        main = Robolectric.buildActivity(MainActivity.class).setup().get(); // started again, as the launcher starts it
        main.findViewById(R.id.navigation_lesson).performClick();
        RecyclerView cards = main.findViewById(R.id.xrv_card);
        check(main);
        listRow(cards, 3).performClick(); // a locked course: its date
        check(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "locked");
        ShadowDialog.getLatestDialog().dismiss();
        listRow(cards, 7).performClick();
        check(opened(main, GuideLessonActivity.class));
        listRow(cards, 4).performClick(); // the weekly report: a web page, and the share sheet the page opens
        WebActivity web = opened(main, WebActivity.class);
        check(web);
        WebView page = web.findViewById(R.id.wv_content);
        // The message is built with JSONObject so the nested data string is escaped. Its share
        // config asks for a share sheet, which appears as a DialogFragment tagged "share" after
        // one idle.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "yy://" + Uri.encode(new JSONObject()
                .put("handlerName", "connectHandler").put("callbackId", "cb_1").put("data", "{\"action\":\"config\",\"Android_config\":"
                        + "\"share\",\"Android_param\":{\"shareType\":0,\"imageUrlOrBase64\":\"https://app.eduapp.example/static/qrcode.png\"}}").toString()));
        shadowOf(Looper.getMainLooper()).idle();
        check(((DialogFragment) web.getSupportFragmentManager().findFragmentByTag("share")).getDialog().getWindow().getDecorView(), "share");
        ((View) cards.getParent()).findViewById(R.id.iv_table).performClick();
        ScheduleActivity schedule = opened(main, ScheduleActivity.class);
        check(schedule);
        schedule.findViewById(R.id.tv_title).performClick();
        // The title click shows a popup window, and the application's latest popup content is
        // checked as its own root.
        check(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "schedule tabs");
        listRow(cards, 1).performClick(); // the lesson page, its report (with the punch poster) and its homework
        PrepareLessonActivity lesson = opened(main, PrepareLessonActivity.class);
        check(lesson);
        // Storage, microphone and camera are granted before the report, punch and homework steps
        // below.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        listRow(lesson.findViewById(R.id.rv_lesson), 3).findViewById(R.id.cl_content).performClick();
        CourseReportActivity report = opened(lesson, CourseReportActivity.class);
        check(report);
        // The punch poster can take more than one click and several looper turns to appear. The
        // loop clicks up to 20 times, idling 200 ms and sleeping 100 ms each round, and stops once
        // the latest dialog is a PunchDialog.
        for (int i = 0; i < 20 && !(ShadowDialog.getLatestDialog() instanceof PunchDialog); i++) {
            report.findViewById(R.id.tv_punch).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        check(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "punch");
        // External storage reported as mounted before the homework page opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        listRow(lesson.findViewById(R.id.rv_lesson), 4).findViewById(R.id.cl_content).performClick();
        HomeworkActivity homework = opened(lesson, HomeworkActivity.class);
        check(homework);
        homework.findViewById(R.id.tv_look_answer).performClick();
        check(opened(homework, AnswerActivity.class));
        homework.findViewById(R.id.tv_submit_again).performClick();
        // After item 1 of the chooser, the page can start more than one activity for result. The
        // loop drops each until the ACTION_PICK intent, the album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(homework).getNextStartedActivityForResult().intent;
        while (!Intent.ACTION_PICK.equals(pick.getAction())) {
            pick = shadowOf(homework).getNextStartedActivityForResult().intent;
        }
        File picked = new File("src/test/resources/backend/static/page_2.png").getAbsoluteFile();
        // A PNG from the test data is returned as the album's answer, and the upload page opens
        // with it.
        shadowOf(homework).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        check(opened(homework, HomeworkUploadActivity.class));
        // the pages a web page or a push jumps to (the moments' drag guide seen: its hand moves for ever)
        SharedPreferencesHelper.saveBoolean(App.getInstance(), "moments_guide_shown", true);
        // Each pair is a page class name and its Android_param JSON. Every one is jumped to from
        // main, opened and checked.
        String[][] jumps = {{QuizActivity.class.getName(), "{}"}, {GillyChangeClothActivity.class.getName(), "{}"},
                {MomentsActivity.class.getName(), "{\"general_course_id\":\"gc101\",\"user_course_id\":\"uc101\"}"},
                {OpDiamondActivity.class.getName(), "{\"url\":\"https://www.learning.example/app/inner/diamond.html\",\"title\":\"钻石\",\"gifted\":false}"},
                {CorrectionListActivity.class.getName(), "{}"}, {CorrectionActivity.class.getName(), "{\"requestId\":7}"},
                {WeeklyActivity.class.getName(), "{}"}, {CustomizeCourseActivity.class.getName(), "{}"},
                {FeedbackActivity.class.getName(), "{}"},
                {PhotoActivity.class.getName(), "{\"url\":\"https://app.eduapp.example/static/report.png\"}"},
                {VideoActivity.class.getName(), "{\"url\":\"https://app.eduapp.example/static/amy.mp4\",\"title\":\"Amy\"}"}};
        for (String[] jump : jumps) {
            H5NativeInteraction.parse(main, "{\"action\":\"jump\",\"Android_page\":\"" + jump[0] + "\",\"Android_param\":" + jump[1] + "}");
            Activity screen = opened(main, Class.forName(jump[0]).asSubclass(Activity.class));
            // Feedback is checked with one satisfaction choice already made.
            if (screen instanceof FeedbackActivity) {
                screen.findViewById(R.id.ll_satis_3).performClick();
            }
            check(screen);
            if (screen instanceof CorrectionActivity) {
                screen.finish(); // the first time out: the reminder to reply, which hides the thread
                // The reminder is added as the content view's last child, so that child alone is
                // checked.
                ViewGroup content = screen.findViewById(android.R.id.content);
                check(content.getChildAt(content.getChildCount() - 1), "reply reminder");
            }
        }
        main.findViewById(R.id.navigation_me).performClick(); // the me tab's reports and courses
        main.findViewById(R.id.ll_report).performClick();
        check(opened(main, ReportActivity.class));
        main.findViewById(R.id.ll_class_hour).performClick();
        check(opened(main, MyCourseActivity.class));
        // the homework page before anything is handed in: the area that offers the camera or the album
        serveChanged("gkids/user/homework", answer -> answer.replaceFirst("(?s)\"child_solutions\": \\[.*\\]", "\"child_solutions\": []"));
        listRow(lesson.findViewById(R.id.rv_lesson), 4).findViewById(R.id.cl_content).performClick();
        HomeworkActivity empty = opened(lesson, HomeworkActivity.class);
        // The empty area shows once the changed answer has loaded.
        waitFor(() -> empty.findViewById(R.id.ll_empty).isShown());
        check(empty);
    }

    /** The row at adapter position i, scrolled to once the list has it. */
    private View listRow(RecyclerView list, int i) throws Exception {
        // Waits until the adapter exists and has more than i items. The scroll and the 100 ms idle
        // then make the view holder exist, and callers look up buttons inside the returned row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > i);
        list.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Ten rounds of a 100 ms looper idle and a 30 ms real sleep let background answers post and
     * the views lay out. inspect then fills problems and the fixed texts. Each pair is compared
     * once (j > i), and one assertion lists every problem under the screen's name.
     */
    protected static void check(View root, String screen) throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        List<String> problems = new ArrayList<>();
        List<TextView> texts = new ArrayList<>();
        inspect(root, false, problems, texts);
        for (int i = 0; i < texts.size(); i++) {
            for (int j = i + 1; j < texts.size(); j++) {
                // getGlobalVisibleRect clips to what is visible. Rect.intersects is strict, so
                // texts that only share an edge, such as top 0–20 and 20–40, are not reported.
                Rect a = new Rect();
                Rect b = new Rect();
                texts.get(i).getGlobalVisibleRect(a);
                texts.get(j).getGlobalVisibleRect(b);
                if (Rect.intersects(a, b)) {
                    problems.add(name(texts.get(i)) + " and " + name(texts.get(j)) + " drawn over each other");
                }
            }
        }
        assertTrue(screen + ": " + problems, problems.isEmpty());
    }

    @Test
    public void pictureFmAndTeacherScreens() throws Exception {
        signIn("13800000002");
        SharedPreferencesHelper.saveBoolean(App.getInstance(), "pb1_listened", true);
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        main.findViewById(R.id.navigation_picture).performClick();
        // The pager is found through the sliding tabs' parent. Tabs 3 down to 0 are checked,
        // leaving tab 0 current for the book list.
        ViewPager tabs = ((View) main.findViewById(R.id.slidingTabs).getParent()).findViewById(R.id.viewPager);
        for (int tab = 3; tab >= 0; tab--) {
            tabs.setCurrentItem(tab);
            check(main);
        }
        RecyclerView books = tabs.getChildAt(0).findViewById(R.id.xRecyclerView);
        ((View) books.findViewById(R.id.tv_title).getParent()).performClick();
        PictureLoadActivity book = opened(main, PictureLoadActivity.class);
        check(book);
        // The download button is clicked, and the listen button shows once the book is ready.
        book.pb_download.performClick();
        waitFor(() -> book.layout_listen.isShown());
        check(book);
        book.layout_listen.performClick();
        Activity listen = opened(book, PictureListenActivity.class);
        check(listen);
        book.layout_read.performClick();
        Activity read = opened(book, PictureReadActivity.class);
        check(read);
        // left running, their page loops would play on into the next tests
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(listen);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(read);
        main.findViewById(R.id.history).performClick();
        check(opened(main, PictureHistoryActivity.class));

        // Any media the player opens reports a 90 s length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        // The playback service is created by hand and its binder registered for this bind intent,
        // so the music page's bindService connects to it. It is destroyed once the music page has
        // been checked.
        ServiceController<PlaybackService> fm = Robolectric.buildService(PlaybackService.class).create();
        Intent bind = new Intent(App.getInstance(), PlaybackService.class);
        shadowOf(App.getInstance()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(App.getInstance(), PlaybackService.class), fm.get().onBind(bind));
        Function<Class<?>, String> jump = page -> "{\"action\":\"jump\",\"Android_page\":\"" + page.getName() + "\",\"Android_param\":{}}";
        H5NativeInteraction.parse(main, jump.apply(MusicActivity.class));
        MusicActivity music = opened(main, MusicActivity.class);
        // The music page is checked only once its title has text.
        waitFor(() -> ((TextView) music.findViewById(R.id.tv_title)).length() > 0);
        check(music);
        music.findViewById(R.id.iv_play).performClick();
        check(music);
        fm.destroy();
        H5NativeInteraction.parse(main, jump.apply(PictureSearchActivity.class));
        PictureSearchActivity search = opened(main, PictureSearchActivity.class);
        check(search);
        ((EditText) search.findViewById(R.id.cet_input)).setText("BEAR");
        check(search);
        H5NativeInteraction.parse(main, jump.apply(TeacherPictureActivity.class));
        TeacherPictureActivity videos = opened(main, TeacherPictureActivity.class);
        check(videos);
        ((View) videos.findViewById(R.id.xRecyclerView).findViewById(R.id.tv_title).getParent()).performClick();
        waitFor(() -> shadowOf(videos).peekNextStartedActivity() != null);
        check(opened(videos, VideoActivity.class));

        main.findViewById(R.id.navigation_me).performClick();
        main.findViewById(R.id.ll_teacher).performClick();
        MyTeacherActivity teacher = opened(main, MyTeacherActivity.class);
        check(teacher);
        // The subtitle must be shown, beyond passing the layout check.
        assertTrue(teacher.findViewById(R.id.tv_sub_title).isShown());
        teacher.findViewById(R.id.title_bar).findViewById(R.id.tv_title).performClick();
        check(shadowOf(App.getInstance()).getLatestPopupWindow().getContentView(), "class chooser");
    }

    /** Opens the activity that {@code from} started, as the system would. */
    protected <T extends Activity> T opened(Activity from, Class<T> expected) {
        // Takes, and so uses up, the next intent from's shadow recorded. Each started activity can
        // be opened once, and the test fails if nothing or another class was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void accountScreens() throws Exception {
        // a new install: guide, consent, the signed-out me tab, the login chooser
        StartPageActivity launcher = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        check(launcher);
        ((ViewPager) launcher.findViewById(R.id.vp_guide)).setCurrentItem(4);
        check(launcher);
        launcher.findViewById(R.id.tv_start).performClick();
        AgreementActivity agreement = opened(launcher, AgreementActivity.class);
        check(agreement);
        agreement.findViewById(R.id.tv_agree).performClick();
        // The consent page answers through an activity result. The launcher's pending request gets
        // RESULT_OK, and the launcher then starts main.
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        MainActivity main = opened(launcher, MainActivity.class);
        main.findViewById(R.id.navigation_me).performClick();
        check(main);
        main.findViewById(R.id.tv_login).performClick();
        LoginSelectActivity select = opened(main, LoginSelectActivity.class);
        check(select);
        // WeChat's answer (as WXEntryActivity posts it) signs in: the follow hint, then the follow dialog
        SendAuth.Resp weChat = new SendAuth.Resp();
        weChat.code = "wx-code-1";
        // waitFor runs the main looper, which delivers the posted event and shows the dialog.
        EventBus.getDefault().post(new WechatAuthEvent(weChat));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        check(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "WechatFollowHintDialog");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_follow).performClick();
        check(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "WechatFollowDialog");
        // Signed out again, so the phone login below does not start from the account just signed
        // in.
        NetworkApi.getInstance().logout();

        // the phone login of a new child: the phone and code pages, the profile pages
        select.findViewById(R.id.tv_mobile_login).performClick();
        LoginPhoneActivity phone = opened(select, LoginPhoneActivity.class);
        ((EditText) phone.findViewById(R.id.et_phone_no)).setText("13800005003");
        check(phone);
        phone.findViewById(R.id.tv_get_code).performClick();
        LoginCodeActivity code = opened(phone, LoginCodeActivity.class);
        check(code);
        // Sends a child-info update with null fields and an empty last value before the code is
        // typed. The first profile page is the one expected next.
        NetworkApi.getInstance().updateChildInfo(null, null, null, null, null, "").blockingFirst();
        ((EditText) code.findViewById(R.id.et_code)).setText(server.smsCode("13800005003"));
        waitFor(code::isFinishing);
        FirstUserInfoActivity first = opened(code, FirstUserInfoActivity.class);
        check(first);
        ((EditText) first.findViewById(R.id.et_name)).setText("Mia");
        first.findViewById(R.id.tv_next).performClick();
        LastUserInfoActivity last = opened(first, LastUserInfoActivity.class);
        check(last);
        last.findViewById(R.id.tv_finish).performClick();
        waitFor(() -> shadowOf(last).peekNextStartedActivity() != null);
        MainActivity home = opened(last, MainActivity.class);
        // the WeChat bind offer; WeChat's answer binds: the success page
        check(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "WechatBindDialog");
        EventBus.getDefault().post(new WechatAuthEvent(weChat));
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        check(opened(home, WechatBindSuccessActivity.class));

        // the signed-in me tab, the profile editor, settings
        home.findViewById(R.id.navigation_me).performClick();
        check(home);
        home.findViewById(R.id.iv_avatar).performClick();
        UpdateUserInfoActivity update = opened(home, UpdateUserInfoActivity.class);
        check(update);
        update.findViewById(R.id.ll_name).performClick();
        check(opened(update, UpdateUserNameActivity.class));
        home.findViewById(R.id.iv_setting).performClick();
        SettingActivity setting = opened(home, SettingActivity.class);
        check(setting);
        setting.findViewById(R.id.tv_about).performClick();
        check(opened(setting, AboutActivity.class));

        // pages a web page opens: feedback, the scan, the older profile steps, the phone change and its code page
        for (Class<? extends Activity> page : Arrays.asList(FeedbackActivity.class, ScanActivity.class, AddUserInfoActivity.class)) {
            H5NativeInteraction.parse(home, "{\"action\":\"jump\",\"Android_page\":\"" + page.getName() + "\",\"Android_param\":{}}");
            check(opened(home, page));
        }
        H5NativeInteraction.parse(home, "{\"action\":\"jump\",\"Android_page\":\"" + PhoneTransferActivity.class.getName() + "\",\"Android_param\":{}}");
        PhoneTransferActivity transfer = opened(home, PhoneTransferActivity.class);
        transfer.findViewById(R.id.tv_transfer).performClick();
        check(opened(transfer, TransferCodeActivity.class));

        // the update dialogs: required, and suggested once the package is downloaded
        AutoUpdateManager.getInstance().forceUpdate();
        check(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "forced update");
        // A null task and a package file raise the suggested-update dialog; waitFor runs until its
        // update button exists.
        AutoUpdateManager.getInstance().onDownloadSuccess(null, new File("LearnApp.apk"));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_update) != null);
        check(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "suggested update");
    }

    /**
     * Skips invisible views along with everything under them. sized needs both sides positive.
     * onScreen needs sized plus some visible part on the window, except inside a scrolling
     * container, where off-window parts can be scrolled in and count as on screen.
     */
    private static void inspect(View view, boolean scrolls, List<String> problems, List<TextView> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean sized = view.getWidth() > 0 && view.getHeight() > 0;
        boolean onScreen = sized && (scrolls || view.getGlobalVisibleRect(new Rect()));
        // A clickable view reports only its first fault, checked in order: no size, off the
        // window, shows nothing.
        if (view.hasOnClickListeners()) {
            if (!sized) {
                problems.add(name(view) + " clickable but " + view.getWidth() + "x" + view.getHeight());
            } else if (!onScreen) {
                problems.add(name(view) + " clickable but off the screen");
            } else if (!shows(view)) {
                problems.add(name(view) + " clickable but shows nothing");
            }
        }
        // A text off the window is reported. Otherwise it is checked for room and, outside
        // scrolling containers, kept for the overlap check.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            if (!onScreen) {
                problems.add(name(view) + " text \"" + ((TextView) view).getText() + "\" not on the screen");
            } else {
                cramped((TextView) view, problems);
                if (!scrolls) {
                    texts.add((TextView) view);
                }
            }
        }
        if (view instanceof ViewGroup) {
            // scrolls passes down the tree, so every view under a ScrollView, list or pager is
            // treated as scrolling, however deep.
            boolean inner = scrolls || view instanceof ScrollView || view instanceof NestedScrollView
                    || view instanceof HorizontalScrollView || view instanceof RecyclerView
                    || view instanceof AbsListView || view instanceof ViewPager;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                inspect(((ViewGroup) view).getChildAt(i), inner, problems, texts);
            }
        }
    }

    /** A text whose lines need more room than its view gives: laid out narrower than the view, wider, or taller. */
    private static void cramped(TextView text, List<String> problems) {
        // The room is the view's size less its compound padding across and its extended padding
        // down.
        Layout layout = text.getLayout();
        int width = text.getWidth() - text.getCompoundPaddingLeft() - text.getCompoundPaddingRight();
        int height = text.getHeight() - text.getExtendedPaddingTop() - text.getExtendedPaddingBottom();
        String what = name(text) + " text \"" + text.getText() + "\" ";
        // A missing layout, or one narrower than the room, is reported and ends the check, since
        // the text was laid out for another width.
        if (layout == null || layout.getWidth() < width) {
            problems.add(what + "laid out " + (layout == null ? "not at all" : layout.getWidth() + " px wide") + " in its " + width + " px");
            return;
        }
        for (int line = 0; line < layout.getLineCount(); line++) {
            // Each line's widest extent may exceed the room by at most 1 px: in 100 px a line of
            // 100.8 passes and 101.2 fails. The whole layout height is held to the same 1 px
            // margin.
            if (layout.getLineMax(line) > width + 1) {
                problems.add(what + "needs " + (int) layout.getLineMax(line) + " px of its " + width + " px wide");
            }
        }
        if (layout.getHeight() > height + 1) {
            problems.add(what + "needs " + layout.getHeight() + " px of its " + height + " px tall (" + layout.getLineCount() + " lines)");
        }
    }

    /** An image, a shape or a word of the view's own or of a child's. */
    private static boolean shows(View view) {
        // A zero-sized or invisible view shows nothing, even if it has content.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        Drawable background = view.getBackground();
        // Any background counts unless it is a ColorDrawable with alpha 0.
        if (background != null && !(background instanceof ColorDrawable
                && Color.alpha(((ColorDrawable) background).getColor()) == 0)) {
            return true;
        }
        // && binds tighter than ||: an ImageView needs a drawable, while a WebView, SurfaceView or
        // TextureView counts by its class alone.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                || view instanceof WebView || view instanceof SurfaceView || view instanceof TextureView) {
            return true;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            for (Drawable drawable : text.getCompoundDrawables()) {
                if (drawable != null) {
                    return true;
                }
            }
            // A TextView with no compound drawable counts by its text or a non-empty hint.
            return text.getText().length() > 0 || text.getHint() != null && text.getHint().length() > 0;
        }
        // A group counts if any child shows, searched depth-first and stopping at the first.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String name(View view) {
        // The resource entry name when the view has an id. Otherwise the class name plus " in "
        // and the parent's name, climbing until an id or a non-View parent: an id-less TextView in
        // a layout with id ll_x gives "TextView in ll_x".
        if (view.getId() != View.NO_ID) {
            return view.getResources().getResourceEntryName(view.getId());
        }
        return view.getClass().getSimpleName() + (view.getParent() instanceof View ? " in " + name((View) view.getParent()) : "");
    }
}
