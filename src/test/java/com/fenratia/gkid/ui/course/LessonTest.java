package com.fenratia.gkid.ui.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import ai.selnetix.gogokidz.UnityPlayerActivity;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.unity.LessonRecorder;
import com.fenratia.gkid.utils.CourseDownloadHelper;
import com.fenratia.gkid.utils.CourseNetworkHelper;
import com.fenratia.gkid.utils.DownloadManager;
import com.fenratia.gkid.utils.FileUtils;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import backend.BackendServer;

/** The lesson page, starting a lesson and the course pre-download. */
public class LessonTest extends CourseTestCase {

    private static final String[] LESSON_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    /** The next activity started for result whose class is cls, passing over the others. */
    private static Intent startedForResult(PrepareLessonActivity page, Class<?> cls) {
        for (ShadowActivity.IntentForResult started; (started = shadowOf(page).getNextStartedActivityForResult()) != null; ) {
            if (started.intent.getComponent() != null && started.intent.getComponent().getClassName().equals(cls.getName())) {
                return started.intent;
            }
        }
        return null;
    }

    /** Taps row i with the lesson permissions held and returns the Unity screen's intent. */
    private Intent startLesson(PrepareLessonActivity page, int i) throws Exception {
        shadowOf(App.getInstance()).grantPermissions(LESSON_PERMISSIONS);
        row(page, i).findViewById(R.id.cl_content).performClick();
        Intent[] unity = new Intent[1];
        waitFor(() -> (unity[0] = startedForResult(page, UnityPlayerActivity.class)) != null);
        return unity[0];
    }

    private static LessonRecorder leftOver(String userCourseId) {
        return new LessonRecorder("s101", "c1001", userCourseId, "reading-picture");
    }

    @Test
    public void lessonPageShowsTheModulesAndResendsALessonLeftFromAnEarlierRun() throws Exception {
        CourseNetworkHelper.save(App.getInstance(), "uc101-2", leftOver("uc101-2"));
        PrepareLessonActivity page = openLesson();

        assertEquals("Unit 1 Hello!", ((TextView) page.findViewById(R.id.tv_lesson_title)).getText().toString());
        assertEquals(page.getString(R.string.text_reading), ((TextView) page.findViewById(R.id.tv_keyword)).getText().toString());
        String[] names = {"The Words", "Reading", "Quiz", "Report", "Homework"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) row(page, i).findViewById(R.id.tv_name)).getText().toString());
        }
        assertTrue(server.requests().stream().anyMatch(c -> c.key.equals("gkids/user/lesson_modules_v2")
                && c.body.contains("\"schedule_id\":\"s101\"")));

        // the record kept from an earlier run is sent, then dropped; the page reloads
        waitFor(() -> server.records().size() == 1);
        BackendServer.Call record = server.records().get(0);
        assertEquals("gkids/user/course/record", record.key);
        assertTrue(record.body.contains("uc101-2"));
        waitFor(() -> CourseNetworkHelper.get(page, "uc101-2") == null && requests("gkids/user/lesson_modules_v2") == 2);
    }

    @Test
    public void aModuleRowFetchesAndDecodesTheLessonAndOpensItInUnity() throws Exception {
        PrepareLessonActivity page = openLesson();

        Intent unity = startLesson(page, 1); // "Reading" (reading-picture, uc101-2)
        assertEquals("s101", unity.getStringExtra("scheduleId"));
        assertEquals("uc101-2", unity.getStringExtra("userCourseId"));
        assertEquals("c1001", unity.getStringExtra("childId"));

        // the lesson as decoded, kept where the lesson URI points, with the picture-reading mode
        String lessonPath = FileUtils.getCachePath(page, "lesson") + "/uc101-2";
        assertEquals("file://" + lessonPath + ",1", unity.getStringExtra("lessonUri"));
        byte[] served = Files.readAllBytes(new File("src/test/resources/backend/static/lesson/lesson.txt").toPath());
        assertEquals(new String(Base64.getMimeDecoder().decode(served), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(new File(lessonPath).toPath()), StandardCharsets.UTF_8));

        // the user JSON: the child, the token, the Gilly config and the name calling kept in the cache
        JSONObject user = new JSONObject(unity.getStringExtra("userInfoJson"));
        assertEquals("Lily", user.getString("Name"));
        assertEquals("F", user.getString("Gender"));
        assertEquals("token-u1001", user.getString("Token"));
        assertEquals("config/name_calling.json", user.getString("JsonPath"));
        assertTrue(new String(Files.readAllBytes(new File(user.getString("GillyConfigPath")).toPath()), StandardCharsets.UTF_8)
                .contains("\"cheerful\""));
        assertTrue(new String(Files.readAllBytes(new File(FileUtils.getCachePath(page, "config/name_calling.json")).toPath()),
                StandardCharsets.UTF_8).contains("\"Lily\""));
        assertTrue(server.requests().stream().anyMatch(c -> c.path.endsWith("gkids/user/lesson_url?user_course_id=uc101-2")));
    }

    @Test
    public void withoutThePermissionsNoLessonStartsAndTheSettingsAreOffered() throws Exception {
        PrepareLessonActivity page = openLesson();

        row(page, 0).findViewById(R.id.cl_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(page).getNextStartedActivity();
        while (settings != null && !Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(page).getNextStartedActivity();
        }
        assertEquals("package:com.fenratia.gkid", settings.getDataString());
        assertNull(startedForResult(page, UnityPlayerActivity.class));
        assertEquals(0, requests("gkids/user/lesson_url"));
    }

    @Test
    public void whatTheUnityScreenReturnsIsShownOrItsLessonRecordSent() throws Exception {
        PrepareLessonActivity page = openLesson();
        Intent unity = startLesson(page, 2);
        long modules = requests("gkids/user/lesson_modules_v2");

        // -3: a network failure in the lesson, shown as such
        shadowOf(page).receiveResult(unity, -3, new Intent().putExtra("user_course_id", "uc101-3"));
        assertEquals(page.getString(R.string.text_toast_need_to_check_network), ShadowToast.getTextOfLatestToast());
        assertEquals(modules, requests("gkids/user/lesson_modules_v2"));

        // 0 with the lesson's record stored (CourseEnd(1) keeps it): the record is sent and dropped, the page reloads
        CourseNetworkHelper.save(page, "uc101-3", leftOver("uc101-3"));
        shadowOf(page).receiveResult(unity, 0, new Intent().putExtra("user_course_id", "uc101-3"));
        waitFor(() -> server.records().size() == 1 && CourseNetworkHelper.get(page, "uc101-3") == null);
        assertTrue(server.records().get(0).body.contains("uc101-3"));
        waitFor(() -> requests("gkids/user/lesson_modules_v2") == modules + 1);
    }

    @Test
    public void preDownloadFetchesEveryFileOfTheCourse() throws Exception {
        PrepareLessonActivity page = openLesson();
        // FileDownloader downloads in its own service (process ":filedownloader"): bound as the system would
        App app = App.getInstance();
        FileDownloadService.SeparateProcessService service =
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));

        // nothing in the program queues a course yet (DownloadManager.add/start have no caller): queued
        // here from the lesson page, as a download control of that page would
        DownloadManager downloads = DownloadManager.getInstance();
        downloads.add("s101", "Unit 1 Hello!");
        assertEquals(DownloadManager.STATE_IDLE, CourseDownloadHelper.get("s101"));
        assertTrue(downloads.start());
        // FileDownloader hands its reports to the main thread at intervals: let the clock run
        for (int i = 0; i < 200 && CourseDownloadHelper.get("s101") != 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals(100, CourseDownloadHelper.get("s101"));
        assertFalse(downloads.isRunning());

        // the lesson of the module with an asset, the pictures it names and the Unity resources
        assertTrue(new File(FileUtils.getCachePath(page, "lesson") + "/uc101-2").isFile());
        File cache = FileUtils.getCacheDir(page);
        for (String name : new String[]{"static___word_hello.png", "static___word_hi.png", "static___gift_box.png"}) {
            assertTrue(name, new File(cache, name).length() > 0);
        }
        // the lesson page of that course is on top: told there
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
    }
}
