/*
 * Drives the course report and the homework screens of lesson s101 through Robolectric and the
 * test backend, checking what reaches the server and which screens and dialogs appear. Every test
 * goes in through openRow, which opens the lesson page and taps a module row: 3 for the report, 4
 * for the homework. The report tests install a WeChat package signed the way the SDK checks, then
 * read back what was sent to it through sentToWeChat. The homework tests walk the photo sheet:
 * choose picks camera or gallery, photoRequest finds the request to answer, and nextPhotoScreen
 * builds the upload screen that an accepted new photo starts.
 */
package com.fenratia.gkid.ui.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.utils.FileUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import backend.BackendServer;

/** The course report with its punch card and the homework. */
public class ReportHomeworkTest extends CourseTestCase {

    /**
     * FileProvider keeps the roots it read from the first context it met in a static cache, and each
     * test has its own files directories: each test starts with an empty cache.
     */
    @Before
    public void newFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so it must be made accessible; get(null) reads it without an
        // instance because it is static.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Opens row i of the lesson page s101 (the lesson permissions held) and returns the page it starts. */
    private <T extends Activity> T openRow(int i, Class<T> screen) throws Exception {
        // Without these permissions the row tap asks for them and shows the settings dialog
        // instead of starting the module's screen.
        shadowOf(App.getInstance()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        PrepareLessonActivity page = openLesson();
        row(page, i).findViewById(R.id.cl_content).performClick();
        return next(page, screen);
    }

    /** WeChat on the phone, signed as the SDK checks (its own record of WeChat's certificate). */
    private static void installWeChat() throws Exception {
        // Reading the SDK's own private constant and signing the fake package with it lets the
        // SDK's signature check pass without the test holding any copy of the value.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        // Registers the package with Robolectric's package manager, so the SDK's lookup of the
        // WeChat package finds it.
        shadowOf(App.getInstance().getPackageManager()).installPackage(weChat);
    }

    /** The last message the app handed to WeChat (an Intent to com.tencent.mm), or null. */
    private static Intent sentToWeChat() {
        Intent last = null;
        // Drains every activity the application has started and keeps only the last one addressed
        // to WeChat; the queue is left empty, so a second call returns null unless something new
        // was started.
        for (Intent intent; (intent = shadowOf(App.getInstance()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && "com.tencent.mm".equals(intent.getComponent().getPackageName())) {
                last = intent;
            }
        }
        return last;
    }

    @Test
    public void reportIsMarkedSeenAndItsPunchShowsThePosterSharedToWeChat() throws Exception {
        installWeChat();
        // Row 3 of the lesson page is the Report module, which opens the report screen with the
        // report's page URL as its extra.
        CourseReportActivity report = openRow(3, CourseReportActivity.class);
        assertEquals("https://www.learning.example/app/parent-report/screport.html?id=r101", report.getIntent().getStringExtra("url"));
        // The report is fetched by its id r101, and a report_done call naming r101 marks it seen;
        // the idle afterwards runs whatever those responses posted to the main thread.
        waitFor(() -> requests("gkids/report/r101") == 1
                && server.requests().stream().anyMatch(c -> c.key.equals("gkids/user/report_done") && c.body.contains("\"r101\"")));
        shadowOf(Looper.getMainLooper()).idle();

        // a tap before the report has arrived only fetches it: the user taps again
        waitFor(() -> {
            // Runs on each poll of waitFor: it taps only while no PunchDialog is the latest
            // dialog, so the first tap fetches the share data and a later tap opens the dialog
            // once that data has arrived, and tapping stops as soon as the dialog is up.
            if (!(ShadowDialog.getLatestDialog() instanceof PunchDialog)) {
                report.findViewById(R.id.tv_punch).performClick();
            }
            return ShadowDialog.getLatestDialog() instanceof PunchDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        // equals rather than contains: the share request's body must be exactly the schedule id
        // and nothing else.
        assertTrue(server.requests().stream().anyMatch(c -> c.key.equals("gkids/share/course_result") && c.body.equals("{\"schedule_id\":\"s101\"}")));

        // the poster: the child, the report's counts and a QR code of the report page
        Dialog poster = ShadowDialog.getLatestDialog();
        // The name and the three counts are the values the test backend serves; the code
        // description is a fixed phrase joined to the child's name.
        assertEquals("Lily", text(poster, R.id.tv_name));
        assertEquals("36", text(poster, R.id.tv_count_0));
        assertEquals("129", text(poster, R.id.tv_count_1));
        assertEquals("4", text(poster, R.id.tv_count_2));
        assertEquals("扫码看我家Lily读绘本", text(poster, R.id.tv_code_desc));
        // The QR code is drawn after the dialog shows, so the test waits for the image instead of
        // checking it at once.
        waitFor(() -> ((ImageView) poster.findViewById(R.id.iv_code)).getDrawable() != null);

        // shared as a picture to the WeChat timeline
        poster.findViewById(R.id.tv_timeline).performClick();
        Intent toWeChat = sentToWeChat();
        // The SDK's Req can be rebuilt from the intent's extras, which gives back the scene the
        // app chose.
        SendMessageToWX.Req sent = new SendMessageToWX.Req(toWeChat.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.scene);
        // The message's object type travels as a class-name extra; ending in WXImageObject shows
        // that a picture was shared and not a link.
        assertTrue(toWeChat.getStringExtra("_wxobject_identifier_").endsWith(".WXImageObject"));
        poster.findViewById(R.id.tv_cancel).performClick();
        assertFalse(poster.isShowing());
    }

    @Test
    public void withoutWeChatNothingIsSharedAndTheUserIsTold() throws Exception {
        // WeChat is not installed in this test, so the share tap must stop at a toast with nothing
        // sent to WeChat.
        CourseReportActivity report = openRow(3, CourseReportActivity.class);
        report.findViewById(R.id.tv_share).performClick();
        assertEquals("手机不支持微信分享", ShadowToast.getTextOfLatestToast());
        assertNull(sentToWeChat());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Chooses item which (0 camera, 1 gallery) of the photo sheet just shown. */
    private static void choose(int which) {
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(sheet).clickOnItem(which);
        // Idling lets the click's posted work start the camera or gallery request before
        // photoRequest looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera or gallery answer to the last request of screen, with a picture the test serves. */
    private static ShadowActivity.IntentForResult photoRequest(Activity screen) {
        // Skips anything else started for result, such as the row's own screens; the caller must
        // have just triggered a camera or pick request, since a drained queue gives null and the
        // loop then fails.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())
                && !Intent.ACTION_PICK.equals(request.intent.getAction())) {
            request = shadowOf(screen).getNextStartedActivityForResult();
        }
        return request;
    }

    /** Whether screen started a photo screen since the last look (drains what it started for result). */
    private static boolean startedPhotoScreen(Activity screen) {
        boolean found = false;
        for (ShadowActivity.IntentForResult started; (started = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            // Camera and pick intents are implicit and have no component, hence the null check; |=
            // keeps the loop going so the whole queue is drained, not just read up to the first
            // match.
            found |= HomeworkUploadActivity.class.getName().equals(started.intent.getComponent() == null
                    ? null : started.intent.getComponent().getClassName());
        }
        return found;
    }

    private static HomeworkUploadActivity nextPhotoScreen(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(HomeworkUploadActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(16, started.requestCode);
        // Robolectric only records started activities, so the upload screen is built by hand from
        // the recorded intent and taken through setup.
        return Robolectric.buildActivity(HomeworkUploadActivity.class, started.intent).setup().get();
    }

    /** The homework row's screen, loaded (a submitted homework), on a phone whose storage is mounted. */
    private HomeworkActivity openHomework() throws Exception {
        // Makes any external storage check in the homework code find the storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeworkActivity homework = openRow(4, HomeworkActivity.class);
        TextView status = homework.findViewById(R.id.tv_status);
        // The submitted status only appears once the homework load has finished, so it serves as
        // the signal that loading is done.
        waitFor(() -> homework.getString(R.string.text_submitted).equals(status.getText().toString()));
        return homework;
    }

    @Test
    public void homeworkIsShownThenAPhotoPerAnswerIsUploadedAndSubmitted() throws Exception {
        HomeworkActivity homework = openHomework();
        assertEquals("W1D2", ((TextView) homework.findViewById(R.id.tv_week)).getText().toString());
        assertTrue(server.requests().stream().anyMatch(c -> c.path.endsWith("gkids/user/homework?schedule_id=s101")));

        // the answers
        homework.findViewById(R.id.tv_look_answer).performClick();
        AnswerActivity answers = next(homework, AnswerActivity.class);
        assertEquals(View.VISIBLE, answers.findViewById(R.id.iv_item_2).getVisibility());
        assertEquals("W1D2", ((TextView) answers.findViewById(R.id.tv_title)).getText().toString());

        // again: the camera for the first answer, the gallery for the second
        homework.findViewById(R.id.tv_submit_again).performClick();
        choose(0);
        ShadowActivity.IntentForResult camera = photoRequest(homework);
        // The camera gets a content URI from the app's own FileProvider authority; no real camera
        // runs here, so the test writes the photo itself into the cache homework folder under that
        // URI's last path segment.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.fenratia.gkid.provider", output.getAuthority());
        File cameraPhoto = new File(FileUtils.getCachePath(homework, "homework"), output.getLastPathSegment());
        Files.copy(Paths.get("src/test/resources/backend/static/homework_1.png"), cameraPhoto.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // A camera that writes to EXTRA_OUTPUT returns RESULT_OK with no data, so the photo is
        // only known through the URI given earlier.
        shadowOf(homework).receiveResult(camera.intent, Activity.RESULT_OK, null);
        HomeworkUploadActivity first = nextPhotoScreen(homework);
        // The finish button reads "next" on the first photo screen and "upload" on the second;
        // this is how the flow shows how many photos it expects.
        assertEquals(first.getString(R.string.text_next), ((TextView) first.findViewById(R.id.tv_finish)).getText().toString());

        first.findViewById(R.id.tv_finish).performClick();
        choose(1);
        ShadowActivity.IntentForResult gallery = photoRequest(first);
        File picked = new File(homework.getCacheDir(), "picked.png");
        Files.copy(Paths.get("src/test/resources/backend/static/page_2.png"), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // A gallery pick returns the chosen picture as the result's data URI, here a file URI to a
        // copy in the cache.
        shadowOf(first).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        HomeworkUploadActivity second = nextPhotoScreen(first);
        assertEquals(second.getString(R.string.text_upload), ((TextView) second.findViewById(R.id.tv_finish)).getText().toString());

        // upload: each photo presigned and PUT, then the URLs submitted
        second.findViewById(R.id.tv_finish).performClick();
        // The upload screen finishes by itself once every photo is uploaded and submitted, with
        // RESULT_OK as its result.
        waitFor(second::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        List<BackendServer.Call> puts = server.requests().stream().filter(c -> c.method.equals("PUT")).collect(Collectors.toList());
        // One PUT per photo: two photos give two uploads to the presigned URLs.
        assertEquals(2, puts.size());
        BackendServer.Call submit = server.requests().stream().filter(c -> c.key.equals("gkids/user/homework_submit")).findFirst().get();
        assertTrue(submit.body.contains("\"schedule_id\":\"s101\""));
        for (BackendServer.Call put : puts) {
            // Each PUT path without its query string, joined to the fixed host prefix, must appear
            // quoted in the submit body, so the submit names exactly the uploaded objects.
            assertTrue(submit.body.contains("\"https://app.eduapp.example" + put.path.split("\\?")[0] + "\""));
        }
        assertEquals(second.getString(R.string.tips_upload_success), ShadowToast.getTextOfLatestToast());

        // RESULT_OK back along the screens: the homework reloads
        shadowOf(first).receiveResult(second.getIntent(), Activity.RESULT_OK, null);
        assertTrue(first.isFinishing());
        long loads = requests("gkids/user/homework");
        shadowOf(homework).receiveResult(first.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> requests("gkids/user/homework") == loads + 1);
    }

    @Test
    public void aRetakeReplacesThePhotoAndACancelledCameraOpensNoScreen() throws Exception {
        HomeworkActivity homework = openHomework();

        homework.findViewById(R.id.tv_submit_again).performClick();
        choose(0);
        ShadowActivity.IntentForResult camera = photoRequest(homework);
        // A cancelled camera must start no upload screen.
        shadowOf(homework).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertFalse(startedPhotoScreen(homework));

        homework.findViewById(R.id.tv_submit_again).performClick();
        choose(0);
        camera = photoRequest(homework);
        shadowOf(homework).receiveResult(camera.intent, Activity.RESULT_OK, null);
        HomeworkUploadActivity first = nextPhotoScreen(homework);
        TextView title = first.findViewById(R.id.tv_title);
        String before = title.getText().toString();
        // A retake answered with RESULT_OK replaces the photo on the same screen: no new screen
        // opens, and the title and the finish button stay as they were.
        first.findViewById(R.id.tv_remake).performClick();
        choose(0);
        shadowOf(first).receiveResult(photoRequest(first).intent, Activity.RESULT_OK, null);
        assertFalse(startedPhotoScreen(first));
        assertEquals(before, title.getText().toString());
        assertEquals(first.getString(R.string.text_next), ((TextView) first.findViewById(R.id.tv_finish)).getText().toString());
    }

    @Test
    public void aPhotoReturnedToARecreatedScreenIsKept() throws Exception {
        HomeworkActivity homework = openHomework();
        homework.findViewById(R.id.tv_submit_again).performClick();
        choose(0);
        ShadowActivity.IntentForResult camera = photoRequest(homework);
        String name = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        // turned while the camera is in front: the screen made again from its saved state gets the photo
        Bundle state = new Bundle();
        // Saving and then building a fresh activity from the bundle stands in for recreation, for
        // example after a rotation; the camera's result then goes to the new instance under the
        // original request code.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(homework, state);
        HomeworkActivity again = Robolectric.buildActivity(HomeworkActivity.class, homework.getIntent()).setup(state).get();
        again.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        HomeworkUploadActivity first = nextPhotoScreen(again);
        // The upload screen gets the photo as a Serializable extra; its path ending in the
        // camera's file name shows the saved state kept where the camera was told to write.
        PhotoList.Photo photo = (PhotoList.Photo) first.getIntent().getSerializableExtra("photo");
        assertTrue(String.valueOf(photo.getFilePath()).endsWith(name));

        // the same during a retake: the photo is replaced, no next screen opens
        first.findViewById(R.id.tv_remake).performClick();
        choose(0);
        camera = photoRequest(first);
        state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(first, state);
        // The retake repeats the recreation on the upload screen itself: the result must replace
        // its photo and start no further screen.
        HomeworkUploadActivity firstAgain = Robolectric.buildActivity(HomeworkUploadActivity.class, first.getIntent()).setup(state).get();
        firstAgain.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        assertFalse(startedPhotoScreen(firstAgain));
    }
}
