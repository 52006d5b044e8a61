/*
 * Plays the engine's side of a lesson through UnityPlayerActivity's static calls. It checks what
 * the app answers, what it stores under course_record and course_network, and what reaches the
 * server's record endpoint. Tests feed numbered events with JSON bodies, course-end codes and
 * resume choices. leave reports the code the lesson closed with, and the stored record carries
 * state from one startLesson to the next. Upload failures are made by closing the server, binding
 * a host that drops each connection, or serving no answer for the record key.
 */
package ai.selnetix.gogokidz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.RatingBar;

import com.fenratia.gkid.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import backend.BackendServer;

/** The lesson's handshake, its record, its upload, resuming it and leaving it. */
public class UnityLessonTest extends LessonTestCase {

    /**
     * The body of the class-opening module event. The record test shows it adds no session.
     */
    private static final String CLASS_START = "{\"ModuleName\":\"StartClassModule\"}";

    @Test
    public void handshakeSendsTheDownloadedLessonAndTheChildsInfo() throws Exception {
        openLessonPage();
        startLesson(PICTURE_ROW);

        UnityPlayerActivity.InitApp();
        String course = sent("StartCourse");
        assertTrue(course, course.startsWith("file://") && course.endsWith("/lesson/" + PICTURE_COURSE + ",1"));
        File lessonFile = new File(course.substring("file://".length(), course.length() - ",1".length()));
        byte[] served = Files.readAllBytes(new File("src/test/resources/backend/static/lesson/lesson.txt").toPath());
        // The served lesson.txt is MIME Base64, so the cached file must equal its decoded text,
        // not the bytes served.
        assertEquals(new String(Base64.getMimeDecoder().decode(served), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(lessonFile.toPath()), StandardCharsets.UTF_8));

        UnityPlayerActivity.SendUserInfo();
        JSONObject user = new JSONObject(sent("SendUserJsonInfo"));
        assertEquals("Lily", user.getString("Name"));
        assertEquals("token-u1001", user.getString("Token"));
        assertEquals("config/name_calling.json", user.getString("JsonPath"));
        assertTrue(new String(Files.readAllBytes(new File(user.getString("GillyConfigPath")).toPath()),
                StandardCharsets.UTF_8).contains("\"gilly\""));
        assertTrue(user.getString("SavePath").endsWith("/1001"));

        // once the engine has the lesson loaded, the cached copy goes
        UnityPlayerActivity.DoneLoad();
        assertFalse(lessonFile.exists());
    }

    @Test
    public void lessonEventsAreRecordedPerModuleAndSavedForResuming() throws Exception {
        openLessonPage();
        startLesson(PICTURE_ROW);

        UnityPlayerActivity.RecordUnityEvent(4, CLASS_START);
        // The class-start module opens no session, so sessions stays empty until a real module
        // begins.
        assertEquals(0, stored("course_record", PICTURE_COURSE).getJSONArray("sessions").length());

        UnityPlayerActivity.RecordUnityEvent(4, "{\"ModuleName\":\"ReadAfterMe\"}");
        // A score event becomes an item for the text just evaluated. With all 0.86 and threshold_2
        // 0.6, the test expects is_correct "true", and the star event that follows fills
        // star_number "2" on that same item.
        UnityPlayerActivity.RecordUnityEvent(21,
                "{\"details\": \"hello:0.90000, lily:0.82000\",\"all\": 0.86000, \"version\":{\"threshold_2\":0.6}}");
        UnityPlayerActivity.RecordUnityEvent(17, "{\"StarNumber\":2}");
        // Event 38 compares TargetWord with Word. Hi against bye gives a second item, "Hi", marked
        // is_correct "false".
        UnityPlayerActivity.RecordUnityEvent(38, "{\"TargetWord\":\"Hi\",\"Word\":\"bye\"}");
        // Event 13 writes the record to storage, which is what stored() reads afterwards.
        UnityPlayerActivity.RecordUnityEvent(13, "{}");

        JSONObject saved = stored("course_record", PICTURE_COURSE);
        assertEquals("s101", saved.getString("schedule_id"));
        assertEquals("c1001", saved.getString("child_id"));
        JSONObject session = saved.getJSONArray("sessions").getJSONObject(0);
        assertEquals("ReadAfterMe", session.getString("session_id"));
        JSONObject read = session.getJSONArray("items").getJSONObject(0);
        assertEquals("hello lily", read.getString("item"));
        assertEquals("sentence", read.getString("entity_type"));
        assertEquals("true", read.getJSONObject("client_decision").getString("is_correct"));
        assertEquals("2", read.getJSONObject("client_decision").getString("star_number"));
        JSONObject match = session.getJSONArray("items").getJSONObject(1);
        assertEquals("Hi", match.getString("item"));
        assertEquals("false", match.getJSONObject("client_decision").getString("is_correct"));
    }

    @Test
    public void courseEndUploadsTheRecordAndTheLessonPageShowsTheRate() throws Exception {
        openLessonPage();
        RatingBar stars = page.findViewById(R.id.rb_card);
        assertEquals(0, stars.getRating(), 0);
        startLesson(PICTURE_ROW);
        UnityPlayerActivity.RecordUnityEvent(4, CLASS_START);
        UnityPlayerActivity.RecordUnityEvent(4, "{\"ModuleName\":\"ReadAfterMe\"}");
        UnityPlayerActivity.RecordUnityEvent(13, "{}");

        // Code 0 ends the lesson as complete. The record is uploaded with is_complete 1 and the
        // stored copy removed. The server's answer (rate 0.9, earned 3) reaches the engine as
        // LessonRecordUploaded, and the lesson page's rating bar then rises from 0.
        UnityPlayerActivity.CourseEnd(0);
        waitFor(() -> sent("LessonRecordUploaded") != null);
        JSONObject answer = new JSONObject(sent("LessonRecordUploaded"));
        assertEquals(0.9, answer.getDouble("rate"), 1e-6);
        assertEquals(3, answer.getInt("earned"));
        JSONObject record = lastRecord();
        assertEquals(PICTURE_COURSE, record.getString("user_course_id"));
        assertEquals(1, record.getInt("is_complete"));
        assertEquals("ReadAfterMe", record.getJSONArray("sessions").getJSONObject(0).getString("session_id"));
        assertNull(stored("course_record", PICTURE_COURSE));
        waitFor(() -> stars.getRating() > 0);
    }

    @Test
    public void aRecordTheServerCannotTakeWaitsForTheLessonPage() throws Exception {
        openLessonPage();
        UnityPlayerActivity lesson = startLesson(PICTURE_ROW);
        UnityPlayerActivity.RecordUnityEvent(4, CLASS_START);
        UnityPlayerActivity.RecordUnityEvent(4, "{\"ModuleName\":\"ReadAfterMe\"}");

        // With the server closed and DroppingHost bound to port 443 on the loopback address, each
        // upload connection is accepted and cut at once. Leaving then reports -3, the record stays
        // under course_network, and the network toast is shown.
        server.close();
        try (DroppingHost ignored = new DroppingHost()) {
            UnityPlayerActivity.CourseEnd(0);
            assertEquals(-3, leave(lesson));
        }
        assertEquals(page.getString(R.string.text_toast_need_to_check_network), lastToast());
        assertNotNull(stored("course_network", PICTURE_COURSE));

        // the next time the lesson page opens, the record goes up
        server = BackendServer.start(new File("src/test/resources/backend"));
        page.finish();
        itemAt(main.findViewById(R.id.xrv_card), 1).performClick();
        next(main, com.fenratia.gkid.ui.course.PrepareLessonActivity.class);
        waitFor(() -> !server.records().isEmpty());
        assertEquals("ReadAfterMe", lastRecord().getJSONArray("sessions").getJSONObject(0).getString("session_id"));
        waitFor(() -> stored("course_network", PICTURE_COURSE) == null);
    }

    @Test
    public void aRecordTheServerAnswersWithAnErrorIsKeptForTheLessonPage() throws Exception {
        openLessonPage();
        UnityPlayerActivity lesson = startLesson(PICTURE_ROW);
        UnityPlayerActivity.RecordUnityEvent(4, CLASS_START);
        UnityPlayerActivity.RecordUnityEvent(4, "{\"ModuleName\":\"ReadAfterMe\"}");
        // A null change deletes the record answer file, so the server gives no answer for that
        // key. The app keeps the record under course_network and closes with -3, as it does when
        // the network is lost.
        serveChanged("gkids/user/course/record", answer -> null);
        UnityPlayerActivity.CourseEnd(0);
        assertEquals(-3, leave(lesson));
        assertNotNull(stored("course_network", PICTURE_COURSE));
    }

    @Test
    public void resumeCourseGoesOnWithTheSavedRecord() throws Exception {
        openLessonPage();
        UnityPlayerActivity lesson = startLesson(PICTURE_ROW);
        UnityPlayerActivity.RecordUnityEvent(4, CLASS_START);
        UnityPlayerActivity.RecordUnityEvent(4, "{\"ModuleName\":\"WordCard\"}");
        UnityPlayerActivity.RecordUnityEvent(13, "{}");
        // The saved record's record_id. The upload after resuming must carry a different one.
        String firstId = stored("course_record", PICTURE_COURSE).getString("record_id");
        // Back leaves with code 0 and keeps course_record, so the next start can resume from it.
        lesson.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, leave(lesson));

        startLesson(PICTURE_ROW);
        // ResumeCourse(1) goes on from the saved record. Its WordCard session stays first, the new
        // module is added after it, and the engine gets an empty ResumeCourseFinish.
        UnityPlayerActivity.ResumeCourse(1);
        assertEquals("", sent("ResumeCourseFinish"));
        UnityPlayerActivity.RecordUnityEvent(4, "{\"ModuleName\":\"ReadAfterMe\"}");
        UnityPlayerActivity.CourseEnd(0);
        waitFor(() -> sent("LessonRecordUploaded") != null);

        JSONObject record = lastRecord();
        JSONArray sessions = record.getJSONArray("sessions");
        assertEquals(2, sessions.length());
        assertEquals("WordCard", sessions.getJSONObject(0).getString("session_id"));
        assertEquals("ReadAfterMe", sessions.getJSONObject(1).getString("session_id"));
        assertNotEquals(firstId, record.getString("record_id"));
    }

    @Test
    public void startingOverDropsTheSavedRecord() throws Exception {
        openLessonPage();
        UnityPlayerActivity lesson = startLesson(PICTURE_ROW);
        UnityPlayerActivity.RecordUnityEvent(4, CLASS_START);
        UnityPlayerActivity.RecordUnityEvent(4, "{\"ModuleName\":\"WordCard\"}");
        UnityPlayerActivity.RecordUnityEvent(13, "{}");
        // The lesson is left with the record still saved; ResumeCourse(0) below is what removes
        // it.
        UnityPlayerActivity.UnityToiOS("0");
        leave(lesson);

        startLesson(PICTURE_ROW);
        // ResumeCourse(0) starts over: the saved record is deleted, and the completed upload
        // carries no sessions.
        UnityPlayerActivity.ResumeCourse(0);
        assertEquals("", sent("ResumeCourseFinish"));
        assertNull(stored("course_record", PICTURE_COURSE));
        UnityPlayerActivity.CourseEnd(0);
        waitFor(() -> sent("LessonRecordUploaded") != null);
        assertEquals(0, lastRecord().getJSONArray("sessions").length());
    }

    @Test
    public void aRecordThatCannotBeResumedClosesTheLessonWithTheCacheHint() throws Exception {
        openLessonPage();
        UnityPlayerActivity lesson = startLesson(PICTURE_ROW);

        // Resuming when nothing was saved closes the lesson with -4, sends no ResumeCourseFinish
        // and shows the clear-cache toast.
        UnityPlayerActivity.ResumeCourse(1);
        assertEquals(-4, leave(lesson));
        assertNull(sent("ResumeCourseFinish"));
        assertEquals(page.getString(R.string.text_toast_need_to_clear_cache), lastToast());
    }

    @Test
    public void leavingMidLessonHandsThePartRecordToTheLessonPage() throws Exception {
        openLessonPage();
        UnityPlayerActivity lesson = startLesson(PICTURE_ROW);
        UnityPlayerActivity.RecordUnityEvent(4, CLASS_START);
        UnityPlayerActivity.RecordUnityEvent(4, "{\"ModuleName\":\"WordCard\"}");
        UnityPlayerActivity.RecordUnityEvent(13, "{}");
        // Code 1 uploads nothing at once. The partial record goes up only after the lesson is
        // left, with is_complete 0, and the lesson page then loads its modules once more.
        UnityPlayerActivity.CourseEnd(1);
        assertTrue(server.records().isEmpty());
        // The count of module-list loads so far, so that exactly one more after leaving can be
        // detected.
        int pageLoads = count("gkids/user/lesson_modules_v2");

        UnityPlayerActivity.UnityToiOS("0");
        assertEquals(0, leave(lesson));
        waitFor(() -> !server.records().isEmpty());
        JSONObject record = lastRecord();
        assertEquals(0, record.getInt("is_complete"));
        assertEquals("WordCard", record.getJSONArray("sessions").getJSONObject(0).getString("session_id"));
        waitFor(() -> count("gkids/user/lesson_modules_v2") == pageLoads + 1);
        assertNull(stored("course_network", PICTURE_COURSE));
    }

    /**
     * Counts every recorded call with this key, whatever its method.
     */
    private int count(String key) {
        int count = 0;
        for (BackendServer.Call call : server.requests()) {
            if (call.key.equals(key)) {
                count++;
            }
        }
        return count;
    }

    /** A host on the server's address that takes each connection and drops it at once. */
    private static class DroppingHost implements AutoCloseable {
        private final ServerSocket socket = new ServerSocket(443, 50, InetAddress.getByAddress(new byte[]{127, 0, 0, 1}));

        DroppingHost() throws Exception {
            // The loop accepts each connection and closes it through try-with-resources. Once
            // close() shuts the server socket, accept throws and the thread returns.
            Thread thread = new Thread(() -> {
                while (!socket.isClosed()) {
                    try (Socket ignored = socket.accept()) {
                        // dropped
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            // A daemon thread, so one still blocked in accept never keeps the JVM running.
            thread.setDaemon(true);
            thread.start();
        }

        @Override
        public void close() throws Exception {
            socket.close();
        }
    }
}
