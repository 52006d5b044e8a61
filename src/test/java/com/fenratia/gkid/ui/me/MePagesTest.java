/*
 * Each test signs in, starts the main screen, and opens one Me page, either from its row on the Me
 * tab or through an H5 jump with openByH5. It then waits for the fake server's data and checks
 * what the page shows and where its buttons lead. answer overrides a single endpoint to cover
 * failures and empty lists; each lambda returns null for every other key. layout runs before
 * withText so RecyclerView rows exist to search, and field reads private state of the course ring
 * view by reflection.
 */
package com.fenratia.gkid.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.App;
import com.fenratia.gkid.BuildConfig;
import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.base.WebActivity;
import com.fenratia.gkid.ui.home.HomePurchaseActivity;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.me.course.CustomizeCourseActivity;
import com.fenratia.gkid.ui.me.course.MyCourseActivity;
import com.fenratia.gkid.ui.me.gilly.GrowingStarActivity;
import com.fenratia.gkid.ui.me.gilly.GrowingStarListActivity;
import com.fenratia.gkid.ui.me.mall.MallActivity;
import com.fenratia.gkid.ui.me.report.ReportActivity;
import com.fenratia.gkid.ui.me.report.WeeklyActivity;
import com.fenratia.gkid.ui.me.teacher.MyTeacherActivity;
import com.fenratia.gkid.utils.GrowingStarHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockResponse;

/**
 * The Me tab's own pages: growing stars, weekly reports, the head teacher, my courses.
 */
public class MePagesTest extends MeTestCase {

    private static final String PHONE = "13800000002";
    /**
     * Shaped like the star count response; it is stored as the count to fall back on when the sync
     * fails.
     */
    private static final String KEPT_STARS = "{\"star_num\":\"20\",\"star_num_accumulate\":\"40\"}";

    @Test
    public void growingStarsSyncTheCountAndShowHistoryAndPages() throws Exception {
        signIn(PHONE);
        startMain();
        GrowingStarActivity stars = openByH5(GrowingStarActivity.class, "{}");
        TextView total = stars.findViewById(R.id.tv_total);
        // The served count of 26 replaces any kept value. GrowingStarHelper then returns 26 as
        // well, so the sync also updates the stored count.
        waitFor(() -> "26".equals(total.getText().toString()));
        assertEquals("累计获得：58", ((TextView) stars.findViewById(R.id.tv_all)).getText().toString());
        assertEquals("26", GrowingStarHelper.get(App.getInstance()).getStar_num());

        tap(stars.findViewById(R.id.tv_detail));
        GrowingStarListActivity history = next(stars, GrowingStarListActivity.class);
        RecyclerView list = history.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2 + 2);
        // History is fetched from page 1, and the empty view stays hidden.
        assertTrue(last("gkids/user/gilly_star_history").path.contains("page=1"));
        assertEquals(View.GONE, history.findViewById(R.id.tv_empty).getVisibility());

        tap(stars.findViewById(R.id.tv_info));
        Intent page = shadowOf(stars).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The info link opens WebActivity with the privacy policy URL from BuildConfig.
        assertEquals(BuildConfig.H5_WEB_PAGE_PRIVACY_POLICY, page.getStringExtra("url"));
        tap(stars.findViewById(R.id.tv_mall));
        next(stars, MallActivity.class);
    }

    @Test
    public void growingStarsKeepTheLastCountWhenTheSyncFailsAndNeedALogin() throws Exception {
        signIn(PHONE);
        startMain();
        // commit writes synchronously, so the kept count is in place before the page reads it.
        App.getInstance().getSharedPreferences("star", Context.MODE_PRIVATE).edit().putString("val", KEPT_STARS).commit();
        // gilly_star answers 500 in this test.
        answer(key -> key.equals("gkids/user/gilly_star") ? new MockResponse().setResponseCode(500).setBody("busy") : null);
        GrowingStarActivity stars = openByH5(GrowingStarActivity.class, "{}");
        // answered holds the keys the fake server has served. The idle lets the failed result
        // reach the views before they are read.
        waitFor(() -> answered.contains("gkids/user/gilly_star"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With the sync failing, the page shows the kept 20 and the accumulated 40.
        assertEquals("20", ((TextView) stars.findViewById(R.id.tv_total)).getText().toString());
        assertEquals("累计获得：40", ((TextView) stars.findViewById(R.id.tv_all)).getText().toString());

        // signed out: nothing to fetch, zero shown, and the mall asks for a login
        com.fenratia.gkid.network.NetworkApi.getInstance().logout();
        // The request count is taken before opening; the same count afterward proves the
        // signed-out page fetched nothing.
        int asked = server.requests().size();
        GrowingStarActivity signedOut = openByH5(GrowingStarActivity.class, "{}");
        assertEquals("0", ((TextView) signedOut.findViewById(R.id.tv_total)).getText().toString());
        assertEquals(asked, server.requests().size());
        tap(signedOut.findViewById(R.id.tv_mall));
        // Tapping the mall while signed out only shows a dialog, and no page is started.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(signedOut).getNextStartedActivity());
    }

    @Test
    public void weeklyReportsByMonthThenWeekOpenTheWeekPage() throws Exception {
        signIn(PHONE);
        MainActivity main = startMain();
        tap(showMe(main).getView().findViewById(R.id.ll_report));
        ReportActivity report = next(main, ReportActivity.class);
        RecyclerView months = report.findViewById(R.id.rv_month_select);
        waitFor(() -> months.getAdapter() != null && months.getAdapter().getItemCount() == 1);
        // Lays the page out so the month rows exist before they are searched.
        layout(report);
        View month = withText(months, "12月");
        // The year label sits in the same row as the month text, so it is found from the month
        // view's parent.
        assertEquals("2024", ((TextView) ((ViewGroup) month.getParent()).findViewById(R.id.tv_year)).getText().toString());
        RecyclerView weeks = report.findViewById(R.id.rv_report_list);
        assertEquals(1, weeks.getAdapter().getItemCount()); // the first month's weeks show before any tap
        tap((View) month.getParent());
        // Tapping the only month leaves its single week in place.
        assertEquals(1, weeks.getAdapter().getItemCount());
        layout(report);
        View week = withText(weeks, "Week 1");
        // A week can span the year end, as this one does from 2024-12-30 to 2025-01-03.
        assertEquals("2024-12-30 ~ 2025-01-03", ((TextView) ((View) week.getParent()).findViewById(R.id.tv_duration)).getText().toString());
        tap((View) week.getParent());
        Intent page = shadowOf(report).getNextStartedActivity();
        // Tapping the week opens the report page for id w1 with from=app.
        assertEquals("https://www.learning.example/app/parent-report/week.html?id=w1&from=app", page.getStringExtra("url"));

        // the paged list of the same reports, grouped by month
        WeeklyActivity weekly = openByH5(WeeklyActivity.class, "{}");
        RecyclerView list = weekly.findViewById(R.id.xrv_weekly);
        waitFor(() -> list.getAdapter().getItemCount() == 2 + 2);
        // The paged list asks for its first page with offset 0 and limit 40.
        assertTrue(last("gkids/user/weekly_reports").path.contains("offset=0&limit=40"));
        layout(weekly);
        tap((View) withText(list, "第1周").getParent());
        assertEquals("https://www.learning.example/app/parent-report/week.html?id=w1&from=app",
                shadowOf(weekly).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void noWeeklyReportLeadsBackToTheHomeTab() throws Exception {
        signIn(PHONE);
        // An empty array means the account has no weekly reports.
        answer(key -> key.equals("gkids/user/weekly_reports") ? new MockResponse().setBody("[]") : null);
        MainActivity main = startMain();
        tap(showMe(main).getView().findViewById(R.id.ll_report));
        ReportActivity report = next(main, ReportActivity.class);
        View empty = report.findViewById(R.id.ev_empty);
        waitFor(() -> report.findViewById(R.id.rv_month_select).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The empty view's action closes the report page, and main returns to its home tab.
        tap(empty.findViewById(R.id.tv_action));
        assertTrue(report.isFinishing());
        waitFor(main::isHomeShowing);

        WeeklyActivity weekly = openByH5(WeeklyActivity.class, "{}");
        // The paged list shows the same empty view for no reports.
        waitFor(() -> weekly.findViewById(R.id.xrv_weekly).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, weekly.findViewById(R.id.ev_empty).getVisibility());
    }

    @Test
    public void headTeacherShowsTheClassCopiesTheWechatIdAndLeadsToTheCourses() throws Exception {
        signIn(PHONE);
        MainActivity main = startMain();
        tap(showMe(main).getView().findViewById(R.id.ll_teacher));
        MyTeacherActivity teacher = next(main, MyTeacherActivity.class);
        TextView name = teacher.findViewById(R.id.tv_name);
        // The teacher's details load asynchronously, so the name is polled.
        waitFor(() -> "Amy".equals(name.getText().toString()));
        assertEquals("L1 启蒙班", ((TextView) teacher.findViewById(R.id.tv_class_name)).getText().toString());
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.ll_content).getVisibility());

        tap(teacher.findViewById(R.id.tv_copy_wechart));
        ClipboardManager clipboard = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the teacher's WeChat id, amy_teacher, on the clipboard.
        assertEquals("amy_teacher", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The course button closes the teacher page, and main leaves its home tab.
        tap(teacher.findViewById(R.id.tv_my_course));
        assertTrue(teacher.isFinishing());
        waitFor(() -> !main.isHomeShowing());
    }

    @Test
    public void noClassShowsNoTeacher() throws Exception {
        signIn(PHONE);
        // An empty class list leaves the account without a teacher.
        answer(key -> key.equals("gkids/user/class") ? new MockResponse().setBody("[]") : null);
        MainActivity main = startMain();
        tap(showMe(main).getView().findViewById(R.id.ll_teacher));
        MyTeacherActivity teacher = next(main, MyTeacherActivity.class);
        waitFor(() -> teacher.findViewById(R.id.ll_content).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.ev_empty).getVisibility());
        assertFalse(teacher.findViewById(R.id.tv_name).isShown());
        assertFalse(teacher.findViewById(R.id.tv_copy_wechart).isShown());
        // The copy button is hidden, and tapping it anyway puts nothing on the clipboard.
        tap(teacher.findViewById(R.id.tv_copy_wechart));
        ClipboardManager clipboard = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        assertFalse(clipboard.hasPrimaryClip());
    }

    @Test
    public void myCoursesShowTheOngoingCourseAndBuyOpensThePurchasePage() throws Exception {
        signIn(PHONE);
        MainActivity main = startMain();
        RecyclerView home = main.findViewById(R.id.rv_home);
        // The home list is waited on before the Me tab's course row is opened.
        waitFor(() -> home.getAdapter().getItemCount() == 3);
        tap(showMe(main).getView().findViewById(R.id.ll_class_hour));
        MyCourseActivity courses = next(main, MyCourseActivity.class);
        RecyclerView list = courses.findViewById(R.id.rv_course);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // With one ongoing course listed, the button shows the text_course_one_more string.
        assertEquals(getString(R.string.text_course_one_more),
                ((TextView) courses.findViewById(R.id.tv_purchase_now)).getText().toString());

        tap(courses.findViewById(R.id.tv_purchase_now));
        // The idle lets the tap's posted work run. The purchase page is then started from main,
        // while the course page finishes.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(courses.isFinishing());
        next(main, HomePurchaseActivity.class);
    }

    @Test
    public void myCoursesWithNoReadingCourseShowTheEmptyPage() throws Exception {
        signIn(PHONE);
        // Only a phonics course is ongoing, so there is no reading course: the page shows its
        // empty view and the buy-course text instead of the list.
        answer(key -> key.equals("gkids/user/ongoing_courses")
                ? new MockResponse().setBody("[{\"level\":1,\"course_type\":\"phonics\"}]") : null);
        MainActivity main = startMain();
        tap(showMe(main).getView().findViewById(R.id.ll_class_hour));
        MyCourseActivity courses = next(main, MyCourseActivity.class);
        TextView purchase = courses.findViewById(R.id.tv_purchase_now);
        waitFor(() -> getString(R.string.text_buy_course).equals(purchase.getText().toString()));
        assertEquals(View.VISIBLE, courses.findViewById(R.id.ev_empty).getVisibility());
        assertEquals(View.GONE, courses.findViewById(R.id.rv_course).getVisibility());
    }

    @Test
    public void courseRingAveragesTheActivatedTemplatesSessions() throws Exception {
        startMain();
        CustomizeCourseActivity customize = openByH5(CustomizeCourseActivity.class, "{}");
        // Waits for at least two gkids/course/ requests before reading the ring's fields.
        waitFor(() -> server.requests().stream().filter(call -> call.key.startsWith("gkids/course/")).count() >= 2);
        View ring = customize.findViewById(R.id.ring);
        // word is the only session the spec describes: 1/3 over three sessions; 180 s in all
        waitFor(() -> field(ring, "durationSeconds").equals(180));
        // One third over three sessions gives 1/9, about 0.1111, for both difficulties, within
        // 1e-6.
        assertEquals(1f / 3 / 3, (Float) field(ring, "listenDifficulty"), 1e-6);
        assertEquals(1f / 3 / 3, (Float) field(ring, "overallDifficulty"), 1e-6);
    }

    @Test
    public void courseRingWithNoCustomTemplateKeepsThePageOpen() throws Exception {
        startMain();
        // The activated template t1 is a predefined one, and the custom list is empty.
        answer(key -> key.equals("gkids/course/course_template") ? new MockResponse().setBody(
                "{\"predefined\":[{\"id\":\"t1\",\"sessions\":\"word\"}],\"custom\":[],\"activated\":{\"template_id\":\"t1\"}}") : null);
        // RxJava hands an error no subscriber takes to the thread's handler: the app would crash
        java.util.List<Throwable> crashes = new java.util.ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        // The handler is swapped so a stray error is collected here instead of ending the run.
        Thread.currentThread().setUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
        try {
            CustomizeCourseActivity customize = openByH5(CustomizeCourseActivity.class, "{}");
            waitFor(() -> answered.contains("gkids/course/course_template"));
            Thread.sleep(500);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertFalse(customize.isFinishing());
        } finally {
            // Restored in finally, so a failing assertion still leaves the thread's own handler in
            // place.
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        }
        // An empty list, printed as [], means no error reached the handler.
        assertEquals("[]", crashes.toString());
    }

    /**
     * getDeclaredField only sees fields declared on the runtime class itself, not on its
     * superclasses, and throws NoSuchFieldException otherwise. setAccessible lets private fields
     * be read.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Expected texts are read from the app's own resources, so they follow whatever the strings
     * hold.
     */
    private static String getString(int id) {
        return App.getInstance().getString(id);
    }
}
