/*
 * Tests for the picture book shelf, the footprints list and a book's screen with its download. The
 * shelf's tabs load from the test backend. Rows show stars and a download mark taken from the
 * "pictureIds" preference set, and a login event makes the shelf ask again with the child's id.
 * The book screen downloads its page images and audio into the app's files, adds the id to
 * "pictureIds", and offers listening. A book already on disk is recognised without a download.
 * Failing requests surface the server's message through a toast, and requests are checked through
 * the backend's recorded calls.
 */
package com.fenratia.gkid.ui.picture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.login.LoginEvent;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.picture.list.PictureFragment;
import com.fenratia.gkid.ui.picture.load.PictureLoadActivity;
import com.fenratia.gkid.utils.FileUtils;
import com.fenratia.gkid.utils.SharedPreferencesHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/** Picture books: the shelf, the footprints and the book page with its download. */
public class PictureShelfTest extends PictureTestCase {

    @Test
    public void shelfShowsTheServedBooksWithStarsAndDownloadMarksAndReloadsOnLogin() throws Exception {
        // a book downloaded in an earlier session
        SharedPreferencesHelper.saveSet(App.getInstance(), "pictureIds", new HashSet<>(Collections.singletonList("pb3")));
        MainActivity main = startMain();
        PictureFragment shelf = shelf(main);
        // The tab strip's first child holds one view per tab, four in all.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) shelf.getView().findViewById(R.id.slidingTabs)).getChildAt(0);
        assertEquals(4, tabs.getChildCount());
        assertEquals("推荐", ((TextView) tabs.getChildAt(0)).getText().toString());

        RecyclerView books = tab(shelf, 0);
        waitFor(() -> texts(books, R.id.tv_title).size() == 4);
        assertEquals(Arrays.asList("Brown Bear", "The Very Hungry Caterpillar", "Where's Spot?", "Dear Zoo"),
                texts(books, R.id.tv_title));
        // Without a sign-in, the first tab asks for ten books from offset 0 with no child id.
        assertTrue(calls("gkids/class/picture_books").stream().anyMatch(c -> c.path.equals("/api/gkids/class/picture_books?tab=0&offset=0&limit=10")));
        View bear = row(books, R.id.tv_title, "Brown Bear");
        assertEquals(3, stars(bear));
        // Brown Bear is not in "pictureIds", so it has no mark. Where's Spot?, stored there above,
        // is marked.
        assertFalse(shown(bear.findViewById(R.id.iv_mark)));
        assertTrue(shown(row(books, R.id.tv_title, "Where's Spot?").findViewById(R.id.iv_mark)));
        // An unread book hides its whole star box.
        assertFalse(shown(row(books, R.id.tv_title, "The Very Hungry Caterpillar").findViewById(R.id.layout_star)));

        // signing in as the login screen does (reading and download events: their jobs' tests)
        signIn("13800000001");
        // The login event makes the shelf ask again, now with the signed-in child's id.
        EventBus.getDefault().post(new LoginEvent(true));
        waitFor(() -> calls("gkids/class/picture_books").stream().anyMatch(c -> c.path.contains("child_id=c1001&tab=0")));
    }

    @Test
    public void footprintsListTheChildsReadBooksAndOpenOne() throws Exception {
        signIn("13800000002");
        MainActivity main = startMain();
        shelf(main).getView().findViewById(R.id.history).performClick();
        PictureHistoryActivity history = next(main, PictureHistoryActivity.class);
        RecyclerView rows = history.findViewById(R.id.rv_history);
        waitFor(() -> row(rows, R.id.title, "Brown Bear") != null);
        View bear = row(rows, R.id.title, "Brown Bear");
        // The footprint row shows the served time as it was received.
        assertEquals("2025-01-02 19:30:00", ((TextView) bear.findViewById(R.id.time)).getText().toString());
        assertEquals("/api/gkids/picture_book/footprints?child_id=c1001&offset=0&limit=10",
                calls("gkids/picture_book/footprints").get(0).path);

        bear.performClick();
        PictureLoadActivity book = next(history, PictureLoadActivity.class);
        waitFor(() -> "2页".contentEquals(book.tv_pages.getText()));
        assertEquals("Brown Bear", book.tv_title.getText().toString());
    }

    @Test
    public void bookPageDownloadsItsPagesAndTheShelfMarksIt() throws Exception {
        MainActivity main = startMain();
        PictureLoadActivity book = openBook(main, "Dear Zoo").get();
        waitFor(() -> "2页".contentEquals(book.tv_pages.getText()));
        assertEquals("Dear Zoo", book.tv_title.getText().toString());
        // Listening stays hidden until the book's files are on disk.
        assertFalse(shown(book.layout_listen));

        book.pb_download.performClick();
        waitFor(() -> shown(book.layout_listen));
        File dir = new File(FileUtils.getFilesPath(App.getInstance(), "picture/pb4"));
        // Files are saved under the last part of their URL, so audio/page_1.wav lands as
        // page_1.wav. Each must match the served bytes.
        for (String name : new String[]{"book_4.png", "page_2.png", "audio/page_1.wav", "audio/page_2.wav"}) {
            File served = new File("src/test/resources/backend/static", name);
            assertArrayEquals(name, Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(dir, served.getName()).toPath()));
        }
        assertFalse(shown(book.pb_download));
        // Downloading does not unlock reading, which waits for a listen.
        assertFalse(book.layout_read.isEnabled());
        assertTrue(SharedPreferencesHelper.getSet(App.getInstance(), "pictureIds").contains("pb4"));

        RecyclerView books = tab(shelf(main), 0);
        // The shelf marks the downloaded book without a reload by the test.
        waitFor(() -> shown(row(books, R.id.tv_title, "Dear Zoo").findViewById(R.id.iv_mark)));
    }

    @Test
    public void otherTabsAskForAllTheirBooksUnderATotalAndReadCountHeader() throws Exception {
        RecyclerView level1 = tab(shelf(startMain()), 1);
        waitFor(() -> texts(level1, R.id.tv_header).size() == 1);
        // Other tabs show a header with the total and the read count.
        assertEquals("共4本，已读1本", texts(level1, R.id.tv_header).get(0));
        // Other tabs ask for up to 500 books in a single page.
        assertTrue(calls("gkids/class/picture_books").stream().anyMatch(c -> c.path.endsWith("tab=1&offset=0&limit=500")));
    }

    @Test
    public void footprintsWithoutASignedInChildAskNothing() throws Exception {
        MainActivity main = startMain();
        shelf(main).getView().findViewById(R.id.history).performClick();
        PictureHistoryActivity history = next(main, PictureHistoryActivity.class);
        // The sleep gives any request time to be made, and the waitFor lets the main thread run.
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(0, calls("gkids/picture_book/footprints").size());
        // No request is made and the list stays empty.
        assertTrue(texts(history.findViewById(R.id.rv_history), R.id.title).isEmpty());
    }

    @Test
    public void aBookDownloadedInAnEarlierSessionOpensReadyToListen() throws Exception {
        keepDownloaded("pb1");
        PictureLoadActivity book = openBook(startMain(), "Brown Bear").get();
        waitFor(() -> shown(book.layout_listen));
        assertFalse(shown(book.pb_download));
        assertFalse(book.layout_read.isEnabled());
        // Finding the files on disk is enough to add pb1 to "pictureIds".
        assertTrue(SharedPreferencesHelper.getSet(App.getInstance(), "pictureIds").contains("pb1"));
    }

    @Test
    public void aBookWhosePagesFailShowsTheServersMessageAndDownloadsNothing() throws Exception {
        // A null answer makes the book's details fail with the server's not-found message.
        serveChanged("gkids/class/picture_book/pb2", answer -> null);
        PictureLoadActivity book = openBook(startMain(), "The Very Hungry Caterpillar").get();
        // The download button stays shown after the failure.
        waitFor(() -> shown(book.pb_download));
        assertEquals("not found: gkids/class/picture_book/pb2", ShadowToast.getTextOfLatestToast());
        book.pb_download.performClick();
        // The condition is true, so this runs one 50 ms step and draws one frame.
        run(1, () -> true);
        // Without details there are no page URLs, so no page file is fetched.
        assertEquals(0, calls("static/page_2.png").size());
        assertFalse(shown(book.layout_listen));
    }
}
