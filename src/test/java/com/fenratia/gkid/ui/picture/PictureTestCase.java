package com.fenratia.gkid.ui.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenratia.gkid.App;
import com.fenratia.gkid.AppTestCase;
import com.fenratia.gkid.R;
import com.fenratia.gkid.audio.MediaPlayerHelper;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.picture.list.PictureFragment;
import com.fenratia.gkid.ui.picture.load.PictureLoadActivity;
import com.fenratia.gkid.ui.picture.load.PictureLoadManager;
import com.fenratia.gkid.ui.picture.search.PictureBooksManager;
import com.fenratia.gkid.ui.picture.search.PictureSearchManager;
import com.fenratia.gkid.ui.picture.search.RecentCourseManager;
import com.fenratia.gkid.utils.FileUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** What the picture book tests share: the shelf, its rows, and a clock that runs with the app's threads. */
abstract class PictureTestCase extends AppTestCase {

    /**
     * The area's managers keep process-wide state that a phone loses with the process; each test
     * is a new process here. Every played file lasts one second.
     */
    @Before
    public void newProcess() throws Exception {
        for (Class<?> each : new Class<?>[]{PictureLoadManager.class, PictureBooksManager.class,
                PictureSearchManager.class, RecentCourseManager.class, PictureBookRecorder.class}) {
            java.lang.reflect.Field instance = each.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        MediaPlayerHelper.getInstance().stop();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Like waitFor, for at most seconds, but the app's clock (players, timers) moves with real time
     * and the screen shown draws its frames (a pager turns its page while drawn).
     */
    protected void run(int seconds, Callable<Boolean> condition) throws Exception {
        Bitmap frame = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Activity shown = App.getInstance().topActivity;
            if (shown != null) {
                shown.getWindow().getDecorView().draw(new Canvas(frame));
            }
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not met in " + seconds + " s");
    }

    /** Taps the picture book tab of the main screen and returns the shelf. */
    protected PictureFragment shelf(MainActivity main) throws Exception {
        main.findViewById(R.id.navigation_picture).performClick();
        PictureFragment[] shelf = new PictureFragment[1];
        waitFor(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof PictureFragment && fragment.isVisible()) {
                    shelf[0] = (PictureFragment) fragment;
                }
            }
            return shelf[0] != null;
        });
        return shelf[0];
    }

    /** The book grid of one tab of the shelf. */
    protected RecyclerView tab(PictureFragment shelf, int tab) {
        ViewPager pager = shelf.getView().findViewById(R.id.viewPager);
        pager.setCurrentItem(tab);
        Fragment page = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        return page.getView().findViewById(R.id.xRecyclerView);
    }

    /** The shown row of a list whose view with id textId reads text, or null. */
    protected static View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(textId);
            if (label != null && text.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts of the views with id textId in the shown rows of list, in order. */
    protected static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(textId);
            if (label != null) {
                texts.add(label.getText().toString());
            }
        }
        return texts;
    }

    /** Opens the book of that title from the shelf's first tab, as a tap on its cover does. */
    protected ActivityController<PictureLoadActivity> openBook(MainActivity main, String title) throws Exception {
        RecyclerView books = tab(shelf(main), 0);
        waitFor(() -> row(books, R.id.tv_title, title) != null);
        row(books, R.id.tv_title, title).performClick();
        return open(main, PictureLoadActivity.class);
    }

    /** Creates the activity that from started, as the system would, and keeps its controller. */
    protected <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** A book's page files as an earlier download left them (the served files, by their URL names). */
    protected static File keepDownloaded(String bookId) throws Exception {
        File dir = new File(FileUtils.getFilesPath(App.getInstance(), "picture/" + bookId));
        dir.mkdirs();
        File data = new File("src/test/resources/backend/static");
        for (String name : new String[]{bookId.replace("pb", "book_") + ".png", "page_2.png", "audio/page_1.wav", "audio/page_2.wav"}) {
            File source = new File(data, name);
            Files.copy(source.toPath(), new File(dir, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return dir;
    }

    /** The requests to a key (the path without "/api/"), oldest first. */
    protected List<BackendServer.Call> calls(String key) {
        List<BackendServer.Call> calls = new ArrayList<>();
        for (BackendServer.Call call : server.requests()) {
            if (call.key.equals(key)) {
                calls.add(call);
            }
        }
        return calls;
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** How many of the three stars in view are lit (none while their box is hidden). */
    static int stars(View view) {
        View box = view.findViewById(R.id.layout_star);
        if (box != null && !shown(box)) {
            return 0;
        }
        int lit = 0;
        for (int id : new int[]{R.id.iv_star_0, R.id.iv_star_1, R.id.iv_star_2}) {
            ImageView star = view.findViewById(id);
            if (star.getDrawable() != null && shadowOf(star.getDrawable()).getCreatedFromResId() == R.mipmap.img_star_my) {
                lit++;
            }
        }
        return lit;
    }
}
