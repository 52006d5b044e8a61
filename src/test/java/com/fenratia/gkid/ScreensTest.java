package com.fenratia.gkid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.me.FeedbackActivity;
import com.fenratia.gkid.ui.me.course.CustomizeCourseActivity;
import com.fenratia.gkid.ui.me.course.MyCourseActivity;
import com.fenratia.gkid.ui.me.report.ReportActivity;
import com.fenratia.gkid.ui.me.report.WeeklyActivity;
import com.fenratia.gkid.utils.SharedPreferencesHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The jobs' screens as a user sees them: each opened as the program opens it and laid out on
 * Robolectric's 320×470 window, every view the code makes clickable must show and have a size
 * (an image, a shape or a word), and every text on it must be on the screen, not drawn over another.
 */
public class ScreensTest extends AppTestCase {

    @Test
    public void mainTabs() throws Exception {
        signIn("13800000001");
        MainActivity main = startMain();
        check(main);
        for (int id : new int[]{R.id.navigation_lesson, R.id.navigation_picture, R.id.navigation_me}) {
            main.findViewById(id).performClick();
            check(main);
        }
    }

    // (home, purchase, pay and mall screens)

    /** Lets the served answers arrive and the screen lay itself out, then checks what it shows. */
    protected void check(Activity activity) throws Exception {
        check(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
    }

    @Test
    public void courseLessonReportAndCorrectionScreens() throws Exception {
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
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "yy://" + Uri.encode(new JSONObject()
                .put("handlerName", "connectHandler").put("callbackId", "cb_1").put("data", "{\"action\":\"config\",\"Android_config\":"
                        + "\"share\",\"Android_param\":{\"shareType\":0,\"imageUrlOrBase64\":\"https://app.eduapp.example/static/qrcode.png\"}}").toString()));
        shadowOf(Looper.getMainLooper()).idle();
        check(((DialogFragment) web.getSupportFragmentManager().findFragmentByTag("share")).getDialog().getWindow().getDecorView(), "share");
        ((View) cards.getParent()).findViewById(R.id.iv_table).performClick();
        ScheduleActivity schedule = opened(main, ScheduleActivity.class);
        check(schedule);
        schedule.findViewById(R.id.tv_title).performClick();
        check(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "schedule tabs");
        listRow(cards, 1).performClick(); // the lesson page, its report (with the punch poster) and its homework
        PrepareLessonActivity lesson = opened(main, PrepareLessonActivity.class);
        check(lesson);
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        listRow(lesson.findViewById(R.id.rv_lesson), 3).findViewById(R.id.cl_content).performClick();
        CourseReportActivity report = opened(lesson, CourseReportActivity.class);
        check(report);
        for (int i = 0; i < 20 && !(ShadowDialog.getLatestDialog() instanceof PunchDialog); i++) {
            report.findViewById(R.id.tv_punch).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        check(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "punch");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        listRow(lesson.findViewById(R.id.rv_lesson), 4).findViewById(R.id.cl_content).performClick();
        HomeworkActivity homework = opened(lesson, HomeworkActivity.class);
        check(homework);
        homework.findViewById(R.id.tv_look_answer).performClick();
        check(opened(homework, AnswerActivity.class));
        homework.findViewById(R.id.tv_submit_again).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(homework).getNextStartedActivityForResult().intent;
        while (!Intent.ACTION_PICK.equals(pick.getAction())) {
            pick = shadowOf(homework).getNextStartedActivityForResult().intent;
        }
        File picked = new File("src/test/resources/backend/static/page_2.png").getAbsoluteFile();
        shadowOf(homework).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        check(opened(homework, HomeworkUploadActivity.class));
        // the pages a web page or a push jumps to (the moments' drag guide seen: its hand moves for ever)
        SharedPreferencesHelper.saveBoolean(App.getInstance(), "moments_guide_shown", true);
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
            if (screen instanceof FeedbackActivity) {
                screen.findViewById(R.id.ll_satis_3).performClick();
            }
            check(screen);
            if (screen instanceof CorrectionActivity) {
                screen.finish(); // the first time out: the reminder to reply
                check(screen);
            }
        }
        main.findViewById(R.id.navigation_me).performClick(); // the me tab's reports and courses
        main.findViewById(R.id.ll_report).performClick();
        check(opened(main, ReportActivity.class));
        main.findViewById(R.id.ll_class_hour).performClick();
        check(opened(main, MyCourseActivity.class));
    }

    /** The row at adapter position i, scrolled to once the list has it. */
    private View listRow(RecyclerView list, int i) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > i);
        list.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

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

    // (picture book, FM and teacher screens)

    /** Opens the activity that {@code from} started, as the system would. */
    protected <T extends Activity> T opened(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    // (sign-in, start, me, profile, settings and update screens)

    private static void inspect(View view, boolean scrolls, List<String> problems, List<TextView> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean sized = view.getWidth() > 0 && view.getHeight() > 0;
        boolean onScreen = sized && (scrolls || view.getGlobalVisibleRect(new Rect()));
        if (view.hasOnClickListeners()) {
            if (!sized) {
                problems.add(name(view) + " clickable but " + view.getWidth() + "x" + view.getHeight());
            } else if (!onScreen) {
                problems.add(name(view) + " clickable but off the screen");
            } else if (!shows(view)) {
                problems.add(name(view) + " clickable but shows nothing");
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            if (!onScreen) {
                problems.add(name(view) + " text \"" + ((TextView) view).getText() + "\" not on the screen");
            } else if (!scrolls) {
                texts.add((TextView) view);
            }
        }
        if (view instanceof ViewGroup) {
            boolean inner = scrolls || view instanceof ScrollView || view instanceof NestedScrollView
                    || view instanceof HorizontalScrollView || view instanceof RecyclerView
                    || view instanceof AbsListView || view instanceof ViewPager;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                inspect(((ViewGroup) view).getChildAt(i), inner, problems, texts);
            }
        }
    }

    /** An image, a shape or a word of the view's own or of a child's. */
    private static boolean shows(View view) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        Drawable background = view.getBackground();
        if (background != null && !(background instanceof ColorDrawable
                && Color.alpha(((ColorDrawable) background).getColor()) == 0)) {
            return true;
        }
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
            return text.getText().length() > 0 || text.getHint() != null && text.getHint().length() > 0;
        }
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
        if (view.getId() != View.NO_ID) {
            return view.getResources().getResourceEntryName(view.getId());
        }
        return view.getClass().getSimpleName() + (view.getParent() instanceof View ? " in " + name((View) view.getParent()) : "");
    }
}
