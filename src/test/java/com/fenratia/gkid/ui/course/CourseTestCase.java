package com.fenratia.gkid.ui.course;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.AppTestCase;
import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.main.MainActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.time.Duration;

/** The course tab's way in: signed in, the tab shown, a lesson page open. */
public abstract class CourseTestCase extends AppTestCase {

    static final String PHONE = "13800000007";

    /** The course tab's views (the home tab has an iv_table too). */
    static View courseTab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CourseFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no course tab");
    }

    /** Taps the course tab and waits for the first page of cards (8). */
    XRecyclerView openCourseTab(MainActivity main) throws Exception {
        main.findViewById(R.id.navigation_lesson).performClick();
        XRecyclerView cards = courseTab(main).findViewById(R.id.xrv_card);
        waitFor(() -> cards.getVisibility() == View.VISIBLE && cardCount(cards) == 8);
        return cards;
    }

    static int cardCount(XRecyclerView cards) {
        return cards.getAdapter().getItemCount() - 2; // refresh header and load-more footer
    }

    /** Scrolls card i (0-based) into view and returns its row. */
    static View cardRow(XRecyclerView cards, int i) {
        cards.scrollToPosition(i + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return cards.findViewHolderForAdapterPosition(i + 1).itemView;
    }

    /** Signs in, opens the course tab and taps the first card (s101): its lesson page, with its 5 rows. */
    PrepareLessonActivity openLesson() throws Exception {
        signIn(PHONE);
        MainActivity main = startMain();
        cardRow(openCourseTab(main), 0).performClick();
        PrepareLessonActivity page = next(main, PrepareLessonActivity.class);
        RecyclerView rows = page.findViewById(R.id.rv_lesson);
        waitFor(() -> rows.getAdapter().getItemCount() == 5);
        return page;
    }

    /** Row i of the lesson page, laid out. */
    static View row(PrepareLessonActivity page, int i) {
        return item(page.findViewById(R.id.rv_lesson), i);
    }

    /** Item i of a list, laid out at full length. */
    static View item(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    long requests(String key) {
        return server.requests().stream().filter(c -> c.key.equals(key)).count();
    }
}
