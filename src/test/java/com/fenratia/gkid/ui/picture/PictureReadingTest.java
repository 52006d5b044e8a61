/*
 * Robolectric tests that drive a picture book from the shelf's book screen into the listening and
 * read-along screens. Before each test, a silent microphone that delivers its frames at a
 * real-time pace is installed, and it is removed after the test. Each test starts the next screen
 * with open, which builds the activity from the intent the previous screen started. It then pauses
 * the previous screen and resumes it afterwards, as the system would. run moves the app's clock
 * with real time, so page playback, recording and scoring all advance. The tests check the toolbar
 * counter, the highlighted word, the star images and the requests the test backend received.
 */
package com.fenratia.gkid.ui.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.picture.listen.PictureListenActivity;
import com.fenratia.gkid.ui.picture.load.PictureLoadActivity;
import com.fenratia.gkid.ui.picture.read.PictureReadActivity;
import com.fenratia.gkid.utils.SharedPreferencesHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;
import java.util.stream.Collectors;

import backend.BackendServer;

/** Picture books: listening to a book and reading it along. */
public class PictureReadingTest extends PictureTestCase {

    /** A quiet microphone that gives its frames in real time, as a phone's does. */
    @Before
    public void quietMicrophone() {
        // Every AudioRecord read in these tests comes from this source instead of a real device,
        // so recording code runs unchanged.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // The sleep paces each read by its size, so a 3200-byte read takes 100 ms and
                    // recording lasts as long as it would live.
                    Thread.sleep(sizeInBytes / 32);
                } catch (InterruptedException e) {
                    // Setting the interrupt flag again lets whoever stops the recording thread
                    // still see the interrupt, and the read then returns at once.
                    Thread.currentThread().interrupt();
                }
                // Only the requested range is zeroed, which is silence. The full size is returned
                // so the reader never sees a short or failed read.
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 0);
                return sizeInBytes;
            }
        });
    }

    @After
    public void microphoneBack() {
        // Removes the source installed above, so it does not carry into other tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void listenPlaysEachPageHighlightingItsWordsThenUnlocksReadingAndSendsTheRecord() throws Exception {
        signIn("13800000004");
        // The book's files are copied into place so the book screen finds them and offers
        // listening without a download.
        keepDownloaded("pb1");
        ActivityController<PictureLoadActivity> page = openBook(startMain(), "Brown Bear");
        PictureLoadActivity book = page.get();
        waitFor(() -> shown(book.layout_listen));
        book.layout_listen.performClick();
        // The book screen is paused while another screen covers it, and it is resumed below so it
        // can react to the finished listening.
        page.pause();

        ActivityController<PictureListenActivity> listening = open(book, PictureListenActivity.class);
        PictureListenActivity listen = listening.get();
        TextView title = listen.findViewById(R.id.toolbar_title);
        // The counter reads current page over page count, and this book has two pages.
        assertEquals("1/2", title.getText().toString());
        // Within 5 s some word of the first page must carry the highlight colour while its audio
        // plays.
        run(5, () -> highlighted(listen, 0) != null);
        // Each played file lasts one second, as the base class's media info sets, so the second
        // page is reached well within 10 s.
        run(10, () -> "2/2".contentEquals(title.getText()));
        // The listening screen closes itself after the last page.
        run(10, listen::isFinishing);
        // The listening screen runs through its whole teardown before the book screen comes back.
        listening.pause().stop().destroy();
        page.resume();
        // Reading is unlocked only after a complete listen.
        assertTrue(book.layout_read.isEnabled());

        // The record is sent off the main thread, so the test waits for the server to receive it.
        run(5, () -> !server.records().isEmpty());
        JsonObject record = JsonParser.parseString(server.records().get(0).body).getAsJsonObject();
        assertEquals("pb1", record.get("schedule_id").getAsString());
        assertEquals("c1001", record.get("child_id").getAsString());
        // is_complete is true because both pages played to their end.
        assertTrue(record.get("is_complete").getAsBoolean());
    }

    @Test
    public void readAlongScoresEachPageSendsTheRecordAndTheStarsReachTheBookAndTheShelf() throws Exception {
        signIn("13800000005");
        keepDownloaded("pb3");
        // Marking the book as already listened enables reading without running the listening
        // screen first.
        SharedPreferencesHelper.saveBoolean(App.getInstance(), "pb3_listened", true);
        // Both permissions are granted up front so the read screen records instead of asking.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        ActivityController<PictureLoadActivity> page = openBook(main, "Where's Spot?");
        PictureLoadActivity book = page.get();
        waitFor(() -> book.layout_read.getVisibility() == View.VISIBLE && book.layout_read.isEnabled());
        // A book not yet read shows no star box.
        assertFalse(shown(book.layout_star));
        book.layout_read.performClick();
        page.pause();

        ActivityController<PictureReadActivity> reading = open(book, PictureReadActivity.class);
        PictureReadActivity read = reading.get();
        ImageView record = read.findViewById(R.id.iv_record);
        for (int pageIndex = 0; pageIndex < 2; pageIndex++) {
            // The page view is taken before playback, because the pager moves on to the next page
            // after scoring.
            View shown = page(read, pageIndex);
            // the page plays, then the microphone opens; the child reads and taps to finish
            run(10, () -> shadowOf(record.getDrawable()).getCreatedFromResId() == R.mipmap.icn_recording);
            // The tap stops the recording. Even from silent frames, the test expects three lit
            // stars on that page.
            record.performClick();
            run(10, () -> stars(shown) == 3);
        }
        run(10, read::isFinishing);
        reading.pause().stop().destroy();
        page.resume();

        // The WS calls carrying a "text" field are the page texts sent for scoring, one per page
        // in page order. The exact list also shows that no page was sent twice.
        assertEquals(Arrays.asList("Where's Spot?!", "What do you see?"), server.requests().stream()
                .filter(call -> call.method.equals("WS") && call.body.contains("\"text\""))
                .map(call -> JsonParser.parseString(call.body).getAsJsonObject().get("text").getAsString())
                .collect(Collectors.toList()));
        // The book screen shows its star box only after it resumes with the score.
        run(5, () -> shown(book.layout_star));
        // The stars are counted over the whole window, which holds the book screen's single star
        // box.
        assertEquals(3, stars(book.getWindow().getDecorView()));
        BackendServer.Call sent = server.records().get(0);
        JsonObject kept = JsonParser.parseString(sent.body).getAsJsonObject();
        assertEquals("pb3", kept.get("schedule_id").getAsString());
        // The first session holds one item per page, here two.
        JsonArray items = kept.getAsJsonArray("sessions").get(0).getAsJsonObject().getAsJsonArray("items");
        assertEquals(2, items.size());
        for (int i = 0; i < 2; i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            // An item's id is its page index as a string, so "0" and then "1".
            assertEquals(String.valueOf(i), item.get("item").getAsString());
            JsonObject eval = item.getAsJsonArray("eval_list").get(0).getAsJsonObject();
            assertEquals("StarNumber", eval.get("eval").getAsString());
            // The StarNumber value sent equals the three stars shown on each page.
            assertEquals(3, eval.get("value").getAsInt());
        }

        RecyclerView books = tab(shelf(main), 0);
        // The shelf's first tab shows the same three stars on the book's row, so the score reaches
        // the list.
        waitFor(() -> stars(row(books, R.id.tv_title, "Where's Spot?")) == 3);
    }

    @Test
    public void readingWithoutMicrophoneAndStorageAsksToOpenTheSettings() throws Exception {
        // There is no sign-in and no permission is granted, so reading must ask for permissions.
        keepDownloaded("pb4");
        // The listened flag makes the read button enabled without listening first.
        SharedPreferencesHelper.saveBoolean(App.getInstance(), "pb4_listened", true);
        PictureLoadActivity book = openBook(startMain(), "Dear Zoo").get();
        waitFor(() -> book.layout_read.getVisibility() == View.VISIBLE && book.layout_read.isEnabled());
        book.layout_read.performClick();
        // Storage is requested before the microphone, in a single request.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(book).getLastRequestedPermission().requestedPermissions));
        // The dialog shown with that request offers to open the settings.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Lumo绘本馆需要访问麦克风和存储，是否去授权？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The first started intent is dropped, so the next one read is the settings screen.
        shadowOf(book).getNextStartedActivity(); // the system's permission request
        // The settings intent may be started later, so the test waits for it.
        waitFor(() -> shadowOf(book).peekNextStartedActivity() != null);
        Intent settings = shadowOf(book).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is a package URI for this app, so the settings open this app's details page.
        assertEquals("package:com.fenratia.gkid", settings.getDataString());
    }

    /** The view of a book screen's page. */
    static View page(android.app.Activity screen, int index) {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        // getView is null until the pager has created that page's fragment, and callers must allow
        // for that.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** The word of a page's text shown in the highlight colour, or null. */
    static String highlighted(android.app.Activity screen, int index) {
        View shown = page(screen, index);
        if (shown == null) {
            return null;
        }
        CharSequence text = ((TextView) shown.findViewById(R.id.tv_text)).getText();
        if (!(text instanceof Spanned)) {
            return null;
        }
        Spanned spanned = (Spanned) text;
        // The alpha byte is masked off on both sides, so 0xFF123456 and 0x80123456 both compare as
        // 0x123456.
        int blue = screen.getResources().getColor(R.color.blue) & 0xFFFFFF;
        for (ForegroundColorSpan span : spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)) {
            // The first span in the highlight colour wins, and spans of other colours are skipped.
            if ((span.getForegroundColor() & 0xFFFFFF) == blue) {
                return spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString();
            }
        }
        // Null means no word is highlighted yet, which lets run keep waiting.
        return null;
    }
}
