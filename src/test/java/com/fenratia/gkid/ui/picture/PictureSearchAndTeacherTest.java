/*
 * Tests for the search screen and the teacher video list. Each screen is opened through
 * H5NativeInteraction with a jump action carrying the class name, as a web page or a push would
 * open it, and next returns the started screen. The search tests check theme tags, title matching
 * as the text changes, the search action, the recent searches and books it keeps, and the
 * catalogue stored under "listRspJson". The video tests check the lock header, the presign request
 * behind the video URL, locked taps, the purchase jump, hiding the header, and the error view with
 * retry after the server is started again. The test backend's recorded calls serve as proof of
 * what was requested.
 */
package com.fenratia.gkid.ui.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.base.H5NativeInteraction;
import com.fenratia.gkid.ui.base.VideoActivity;
import com.fenratia.gkid.ui.home.HomePurchaseActivity;
import com.fenratia.gkid.ui.main.MainActivity;
import com.fenratia.gkid.ui.picture.load.PictureLoadActivity;
import com.fenratia.gkid.ui.picture.search.PictureSearchActivity;
import com.fenratia.gkid.ui.picture.teacher.TeacherPictureActivity;
import com.fenratia.gkid.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import backend.BackendServer;

/** The picture books' pages a page or a push opens: the search and the teacher videos. */
public class PictureSearchAndTeacherTest extends PictureTestCase {

    @Test
    public void searchFindsCatalogueBooksByTitleKeepsRecentSearchesAndBooksAndOpensOne() throws Exception {
        MainActivity main = startMain();
        PictureSearchActivity search = openPage(main, PictureSearchActivity.class);
        RecyclerView themes = search.findViewById(R.id.rv_classify);
        // The theme tags come from the catalogue, so they show once it has loaded.
        waitFor(() -> texts(themes, R.id.tv_text).equals(Arrays.asList("动物", "家庭")));

        EditText input = search.findViewById(R.id.cet_input);
        // The upper-case query finds "Brown Bear", so title matching ignores case. Results update
        // as the text changes, without the search action.
        input.setText("BEAR");
        RecyclerView results = search.findViewById(R.id.rv_search_results);
        waitFor(() -> texts(results, R.id.tv_title).equals(Collections.singletonList("Brown Bear")));
        // The search action is what keeps "BEAR" as a recent search.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        row(results, R.id.tv_title, "Brown Bear").performClick();
        PictureLoadActivity book = next(search, PictureLoadActivity.class);
        // The book screen shows its page count once the book's details arrive.
        waitFor(() -> "2页".contentEquals(book.tv_pages.getText()));

        input.setText("");
        // An empty query hides the results list.
        assertFalse(shown(results));
        RecyclerView recentSearches = search.findViewById(R.id.rv_recent_search);
        // Newest comes first: tapping the result kept its title after "BEAR" was kept by the
        // search action.
        waitFor(() -> texts(recentSearches, R.id.tv_text).equals(Arrays.asList("Brown Bear", "BEAR")));
        RecyclerView recentBooks = search.findViewById(R.id.rv_recent_course);
        // The opened book is kept as a recent book.
        waitFor(() -> texts(recentBooks, R.id.tv_title).equals(Collections.singletonList("Brown Bear")));
        // Typing, searching and returning reuse the first catalogue, which is asked for only once.
        assertEquals(1, calls("gkids/class/picture_list").size());
    }

    @Test
    public void aThemeTagFindsTheBooksOfItsThemeAndIsNoRecentSearch() throws Exception {
        PictureSearchActivity search = openPage(startMain(), PictureSearchActivity.class);
        RecyclerView themes = search.findViewById(R.id.rv_classify);
        waitFor(() -> row(themes, R.id.tv_text, "家庭") != null);
        // Tapping a tag fills the input with the tag's text.
        row(themes, R.id.tv_text, "家庭").performClick();
        EditText input = search.findViewById(R.id.cet_input);
        assertEquals("家庭", input.getText().toString());
        RecyclerView results = search.findViewById(R.id.rv_search_results);
        // "家庭" appears in no title, so this book is found by its theme.
        waitFor(() -> texts(results, R.id.tv_title).equals(Collections.singletonList("Where's Spot?")));
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Nothing is stored under "searchBeansJson", so a tag search is not kept as a recent
        // search.
        assertEquals(null, SharedPreferencesHelper.getString(App.getInstance(), "searchBeansJson", null));
    }

    @Test
    public void aStoredCatalogueIsSearchedAtOnceAndAnOlderServedOneLeavesIt() throws Exception {
        // A catalogue stored by an earlier run, with picture_version 2 and one book, is in place
        // before the screen opens.
        SharedPreferencesHelper.saveString(App.getInstance(), "listRspJson", "{\"picture_version\":2,\"theme_list\":[],"
                + "\"picture_books\":[{\"id\":\"pb9\",\"title\":\"The Gruffalo\",\"size\":2,\"status\":0,\"theme\":\"animal\"}]}");
        PictureSearchActivity search = openPage(startMain(), PictureSearchActivity.class);
        ((EditText) search.findViewById(R.id.cet_input)).setText("gruffalo");
        RecyclerView results = search.findViewById(R.id.rv_search_results);
        // The stored catalogue is searched before any network answer arrives.
        waitFor(() -> texts(results, R.id.tv_title).equals(Collections.singletonList("The Gruffalo")));
        // The server's catalogue is still asked for once.
        waitFor(() -> calls("gkids/class/picture_list").size() == 1);
        // The real sleep gives the answer time to arrive, and the following waitFor lets the main
        // thread handle it before the checks.
        Thread.sleep(500);
        waitFor(() -> true);
        // The served catalogue is the older one, so the results still show the stored book.
        assertEquals(Collections.singletonList("The Gruffalo"), texts(results, R.id.tv_title));
        // The stored catalogue is not overwritten by the older one.
        assertTrue(SharedPreferencesHelper.getString(App.getInstance(), "listRspJson", "").contains("The Gruffalo"));
    }

    @Test
    public void teacherVideosListTheCoursesUnlockedAndPlayAPresignedVideo() throws Exception {
        signIn("13800000007");
        TeacherPictureActivity teacher = openPage(startMain(), TeacherPictureActivity.class);
        assertEquals("外教精讲", ((TextView) teacher.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView videos = teacher.findViewById(R.id.xRecyclerView);
        // The list shows two videos and one header row.
        waitFor(() -> texts(videos, R.id.tv_title).size() == 2);
        // Only the header has a lock label, and for this account it reads unlocked.
        assertEquals(Collections.singletonList("已解锁"), texts(videos, R.id.tv_lock));
        // The list asks with the signed-in child's id and a first page of ten.
        assertEquals("/api/gkids/user/teacher_course?child_id=c1001&offset=0&limit=10", calls("gkids/user/teacher_course").get(0).path);

        row(videos, R.id.tv_title, "Amy老师讲绘本：Colors").performClick();
        // The video screen starts only after the presign answer arrives, so the test waits for it.
        waitFor(() -> shadowOf(teacher).peekNextStartedActivity() != null);
        VideoActivity video = next(teacher, VideoActivity.class);
        // The url extra is the address the presign call returned, not the video's path.
        assertEquals("https://app.eduapp.example/static/video/teacher/amy_colors.mp4?signature=stand-in",
                video.getIntent().getStringExtra("url"));
        assertEquals("Amy老师讲绘本：Colors", video.getIntent().getStringExtra("title"));
        String presign = calls("gkids/download/presign_urls").get(0).body;
        // The presign body names the bucket and the file path of the tapped video. The body is
        // passed as the failure message so a mismatch shows what was sent.
        assertTrue(presign, presign.contains("\"bucket\":\"gkid-video\"") && presign.contains("\"filename\":\"teacher/amy_colors.mp4\""));
    }

    @Test
    public void lockedVideosPlayNothingAndTheirHeaderOpensTheReadingCourse() throws Exception {
        // Flipping every "eligible" flag in the served answer locks the videos.
        serveChanged("gkids/user/teacher_course", answer -> answer.replace("\"eligible\": true", "\"eligible\": false"));
        signIn("13800000008");
        MainActivity main = startMain();
        RecyclerView courses = main.findViewById(R.id.rv_home);
        // The home list must have loaded its three courses before the teacher screen opens.
        waitFor(() -> courses.getAdapter().getItemCount() == 3);
        TeacherPictureActivity teacher = openPage(main, TeacherPictureActivity.class);
        RecyclerView videos = teacher.findViewById(R.id.xRecyclerView);
        waitFor(() -> texts(videos, R.id.tv_title).size() == 2);
        assertEquals(Collections.singletonList("购课解锁!"), texts(videos, R.id.tv_lock));

        row(videos, R.id.tv_title, "Amy老师讲绘本：Hello!").performClick();
        // A locked video shows a toast and asks for no signed URL.
        assertEquals("视频未解锁", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("gkids/download/presign_urls").size());

        row(videos, R.id.tv_lock, "购课解锁!").performClick();
        // The purchase screen is started from the main screen, and it receives the reading course
        // type.
        Intent course = shadowOf(main).getNextStartedActivity();
        assertEquals(HomePurchaseActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("reading", course.getStringExtra("courseType"));
    }

    @Test
    public void closingTheUnlockedHeaderHidesItForThisAccount() throws Exception {
        signIn("13800000006");
        MainActivity main = startMain();
        TeacherPictureActivity teacher = openPage(main, TeacherPictureActivity.class);
        RecyclerView videos = teacher.findViewById(R.id.xRecyclerView);
        waitFor(() -> row(videos, R.id.tv_lock, "已解锁") != null);
        View header = header(videos);
        // Tapping the close icon hides the header at once.
        header.findViewById(R.id.iv_close).performClick();
        assertFalse(shown(header));

        TeacherPictureActivity again = openPage(main, TeacherPictureActivity.class);
        RecyclerView shown = again.findViewById(R.id.xRecyclerView);
        waitFor(() -> texts(shown, R.id.tv_title).size() == 2);
        // A new list screen for the same account keeps the header hidden, so the closing is
        // remembered.
        assertFalse(shown(header(shown)));
    }

    @Test
    public void aVideoListThatFailsShowsTheErrorAndTheServersMessageAndLoadsOnRetry() throws Exception {
        // A null answer makes the server reply not found, and the app toasts the server's message.
        serveChanged("gkids/user/teacher_course", answer -> null);
        TeacherPictureActivity teacher = openPage(startMain(), TeacherPictureActivity.class);
        View error = teacher.findViewById(R.id.nav_abnormal);
        waitFor(() -> shown(error.findViewById(R.id.tv_retry)));
        assertEquals("出错啦，请稍后重试哦！", ((TextView) error.findViewById(R.id.tv_description)).getText().toString());
        assertEquals("not found: gkids/user/teacher_course", ShadowToast.getTextOfLatestToast());

        // A fresh server from the resource files drops the changed answer, so the retry succeeds.
        server.close();
        server = BackendServer.start(new File("src/test/resources/backend"));
        error.findViewById(R.id.tv_retry).performClick();
        RecyclerView videos = teacher.findViewById(R.id.xRecyclerView);
        waitFor(() -> texts(videos, R.id.tv_title).size() == 2);
        // A successful load hides the error view.
        assertFalse(shown(error));
    }

    /** The locked/unlocked header of a video list. */
    private static View header(RecyclerView videos) {
        // Only the rows laid out on screen are scanned. The first row holding a lock label is
        // returned, or null if none is shown.
        for (int i = 0; i < videos.getChildCount(); i++) {
            if (videos.getChildAt(i).findViewById(R.id.tv_lock) != null) {
                return videos.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens a screen as a page or a push does: a jump to its class. */
    private <T extends android.app.Activity> T openPage(MainActivity main, Class<T> page) {
        // The action JSON names the class and passes an empty parameter object, like a page's
        // jump.
        H5NativeInteraction.parse(main, "{\"action\":\"jump\",\"Android_page\":\"" + page.getName() + "\",\"Android_param\":{}}");
        return next(main, page);
    }
}
