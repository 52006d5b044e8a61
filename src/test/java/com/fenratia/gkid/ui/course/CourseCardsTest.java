/*
 * Drives the course tab and the schedule screen under Robolectric and checks what each card or row
 * shows, opens and asks the backend for. Each test signs in (or deliberately doesn't), starts
 * MainActivity, opens the course tab and then acts on cards or rows by their index in the list.
 * Loads are asynchronous, so results are awaited with waitFor or by idling the paused main looper
 * rather than asserted at once. The requests recorded by the inherited server are the evidence for
 * paging and refresh, counted by path.
 */
package com.fenratia.gkid.ui.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.user.Card;
import com.fenratia.gkid.ui.base.WebActivity;
import com.fenratia.gkid.ui.home.AmyActivity;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.me.teacher.MyTeacherActivity;
import com.fenratia.gkid.utils.CourseStatusHelper;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The course tab's cards and the schedule, with the rules they rest on. */
public class CourseCardsTest extends CourseTestCase {

    /**
     * Counts card requests for child c1001 whose path carries start=<start>&limit=40, so "0"
     * matches the first page or a refresh and "40" the second page; a request with another child
     * or another limit is not counted.
     */
    private long cardRequests(String start) {
        return server.requests().stream().filter(c -> c.key.equals("gkids/user/card")
                && c.path.contains("child_id=c1001") && c.path.contains("start=" + start + "&limit=40")).count();
    }

    @Test
    public void courseTabPagesTheCardsAndOpensEachKind() throws Exception {
        signIn(PHONE);
        MainActivity main = startMain();
        XRecyclerView cards = openCourseTab(main);
        // Opening the tab asks for page 0 exactly once, so the refresh below must raise this count
        // to 2.
        assertEquals(1, cardRequests("0"));

        // pull down at the top: page 0 again, replacing the list
        long now = SystemClock.uptimeMillis();
        // A down at y 10 and an up at y 400 with no move between, sharing one down time, is the
        // pull the list treats as a refresh.
        cards.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 400, 0));
        waitFor(() -> cardRequests("0") == 2);
        // The refresh replaces the list rather than appending to it, so the count settles at one
        // page of 8 instead of growing.
        waitFor(() -> cardCount(cards) == 8);

        // scrolled to the end: the next page (start 40) is appended
        // (a scroll that ends while the refresh is still loading asks nothing: the child scrolls up and down again)
        waitFor(() -> {
            // The scroll is retried only while no start-40 request has gone out, so the test
            // itself never asks for the second page twice; jumping to 0 first makes the smooth
            // scroll a fresh move to the end.
            if (cardRequests("40") == 0) {
                cards.scrollToPosition(0);
                cards.smoothScrollToPosition(cards.getAdapter().getItemCount() - 1);
                // The main looper is paused, so it is advanced 500 ms to let the smooth scroll run
                // and the end-of-list callback fire.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }
            // Done when exactly one start-40 request went out and its 8 cards were appended to the
            // 8 already shown, 8 + 8 = 16.
            return cardRequests("40") == 1 && cardCount(cards) == 16;
        });

        // each kind opens where the card sends it
        cardRow(cards, 1).performClick(); // s102, a course
        // Row indices follow the order of the served cards; row 1 is the course card whose
        // scheduleId is s102.
        PrepareLessonActivity lesson = next(main, PrepareLessonActivity.class);
        assertEquals("s102", lesson.scheduleId);
        cardRow(cards, 4).performClick(); // vcourse
        // Each getNextStartedActivity call takes one started intent off the queue, so every click
        // is checked before the next click is made.
        Intent amy = shadowOf(main).getNextStartedActivity();
        assertEquals(AmyActivity.class.getName(), amy.getComponent().getClassName());
        assertEquals("k5", ((Card) amy.getSerializableExtra("card")).getId());
        cardRow(cards, 3).performClick(); // weekly report
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), report.getComponent().getClassName());
        // The whole url is compared, so any added, dropped or reordered query parameter fails the
        // test.
        assertEquals("https://www.learning.example/app/parent-report/week.html?id=w1&from=app",
                report.getStringExtra("url"));
        cardRow(cards, 5).performClick(); // add monitor
        Intent teacher = shadowOf(main).getNextStartedActivity();
        assertEquals(MyTeacherActivity.class.getName(), teacher.getComponent().getClassName());
        // The add-monitor card passes its kind to MyTeacherActivity through the type extra.
        assertEquals("wechat", teacher.getStringExtra("type"));
        cardRow(cards, 6).performClick(); // course tutorial: the pre-lesson guide
        GuideLessonActivity guide = next(main, GuideLessonActivity.class);
        assertEquals("k7", guide.course_tut_id);
        cardRow(cards, 7).performClick(); // pet
        Intent pet = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), pet.getComponent().getClassName());
        assertEquals("https://www.learning.example/app/inner/facepet.html", pet.getStringExtra("url"));
    }

    @Test
    public void lockedAndUnreadCardsAndUpdatesFromOtherScreens() throws Exception {
        signIn(PHONE);
        MainActivity main = startMain();
        XRecyclerView cards = openCourseTab(main);

        // a locked course shows its unlock date and opens nothing
        View locked = cardRow(cards, 2);
        // Row 2 is the locked card; its lock icon must be visible before it is tapped.
        assertEquals(View.VISIBLE, locked.findViewById(R.id.iv_locked).getVisibility());
        locked.performClick();
        // A tap on a locked card starts no activity and only shows the dialog with the unlock date
        // checked next.
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("2030年 01月 01日", ((TextView) dialog.findViewById(R.id.tv_time)).getText().toString());

        // an unread course is new until tapped, then marked read
        View unread = cardRow(cards, 1);
        assertEquals(View.VISIBLE, unread.findViewById(R.id.iv_new).getVisibility());
        unread.performClick();
        // The new icon is hidden on the same row view, and CourseStatusHelper then reports s102 as
        // read.
        assertEquals(View.GONE, unread.findViewById(R.id.iv_new).getVisibility());
        assertTrue(CourseStatusHelper.isRead(main, "s102"));

        // a rate, a punch and homework done on other screens show on the card s102
        EventBus.getDefault().post(new CourseRateEvent("s102", 0.5f));
        EventBus.getDefault().post(new CoursePunchEvent("s102", true));
        EventBus.getDefault().post(new CourseHomeworkEvent("s102", true));
        View updated = cardRow(cards, 1);
        // The delta of 0.01 allows for float rounding in the rating bar.
        assertEquals(0.5f, ((RatingBar) updated.findViewById(R.id.rb_card)).getRating(), 0.01);
        assertEquals(View.VISIBLE, updated.findViewById(R.id.ll_sign_in).getVisibility());
        assertEquals(View.VISIBLE, updated.findViewById(R.id.iv_homework).getVisibility());
    }

    @Test
    public void signedOutCourseTabShowsTheLoginPromptWithoutRequest() throws Exception {
        // No signIn here, so the tab must show its login block, hide the card list and send no
        // card request.
        MainActivity main = startMain();
        main.findViewById(R.id.navigation_lesson).performClick();
        // The tab switch is queued on the paused main looper; idle runs it before the visibility
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, courseTab(main).findViewById(R.id.cl_login).getVisibility());
        assertEquals(View.GONE, courseTab(main).findViewById(R.id.xrv_card).getVisibility());
        assertEquals(0, server.requests().stream().filter(c -> c.key.equals("gkids/user/card")).count());
        // and the schedule icon opens nothing
        courseTab(main).findViewById(R.id.iv_table).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void scheduleShowsReadingAndTrialTabsAndARowOpensItsLesson() throws Exception {
        signIn(PHONE);
        MainActivity main = startMain();
        openCourseTab(main);
        courseTab(main).findViewById(R.id.iv_table).performClick();
        ScheduleActivity schedule = next(main, ScheduleActivity.class);
        RecyclerView rows = schedule.findViewById(R.id.rv_schedule);
        TextView title = schedule.findViewById(R.id.tv_title);
        // The reading tab is the default, so its title is checked once the 4 items are in.
        waitFor(() -> rows.getAdapter().getItemCount() == 4); // one week: its header and 3 lessons
        assertEquals(schedule.getString(R.string.text_reading), title.getText().toString());

        // the title's list switches to the trial-reading tab
        title.performClick();
        // The title's tab list is a PopupWindow, found through the application's shadow as the
        // latest one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView tabs = popup.getContentView().findViewById(R.id.lv_content);
        assertEquals(2, tabs.getAdapter().getCount());
        // A click at position 1 with id 1 picks the second of the two tabs; no row view is needed
        // for it.
        tabs.performItemClick(null, 1, 1);
        assertEquals(schedule.getString(R.string.text_trial_reading), title.getText().toString());
        // The trial-reading tab shows 2 items, and its row 1 opens schedule s201.
        assertEquals(2, rows.getAdapter().getItemCount());
        item(rows, 1).performClick();
        PrepareLessonActivity lesson = next(schedule, PrepareLessonActivity.class);
        assertEquals("s201", lesson.scheduleId);
    }

    @Test
    public void aLockedScheduleRowOpensNothing() throws Exception {
        signIn(PHONE);
        MainActivity main = startMain();
        openCourseTab(main);
        courseTab(main).findViewById(R.id.iv_table).performClick();
        ScheduleActivity schedule = next(main, ScheduleActivity.class);
        RecyclerView rows = schedule.findViewById(R.id.rv_schedule);
        waitFor(() -> rows.getAdapter().getItemCount() == 4);
        // Item 3 is the last of the week's three lessons and the locked one; a tap neither starts
        // anything nor marks s103 read.
        View locked = item(rows, 3);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.iv_locked).getVisibility());
        locked.performClick();
        assertNull(shadowOf(schedule).getNextStartedActivity());
        assertFalse(CourseStatusHelper.isRead(schedule, "s103"));
    }
}
