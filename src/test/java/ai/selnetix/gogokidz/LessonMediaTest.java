/*
 * Drives a started lesson the way the engine does and checks what the app does with media and
 * requests. It covers the teacher's audio in MediaPlayerHelper, GET and POST requests whose
 * answers return to the engine under ResponseRequest with its uuid, and a read-along video built
 * from a page's frames and voice and then uploaded. Each test opens the lesson page and starts the
 * picture lesson through LessonTestCase. It then calls UnityPlayerActivity's static methods and
 * reads both the messages sent to ApplicationManager and the calls BackendServer recorded.
 */
package ai.selnetix.gogokidz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.fenratia.gkid.App;
import com.fenratia.gkid.audio.EvalResult;
import com.fenratia.gkid.audio.MediaPlayerHelper;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.VoiceUploadResultReq;
import com.fenratia.gkid.utils.VideoProcessingUtil;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** The teacher's audio, the engine's requests and the read-along video. */
public class LessonMediaTest extends LessonTestCase {

    /**
     * The teacher's audio source; each test registers it with ShadowMediaPlayer before PlayAudio
     * so the shadow player knows it.
     */
    private static final String TEACHER = "https://app.eduapp.example/static/audio/page_1.wav";

    /**
     * Scans every recorded call and keeps the last with a matching key, so a later request hides
     * an earlier one; null when none matched.
     */
    private BackendServer.Call lastCall(String key) {
        BackendServer.Call last = null;
        for (BackendServer.Call call : server.requests()) {
            if (call.key.equals(key)) {
                last = call;
            }
        }
        return last;
    }

    @Test
    public void teacherAudioPlaysPausesResumesAndStops() throws Exception {
        openLessonPage();
        startLesson(PICTURE_ROW);
        // MediaInfo(3000, 0) gives this source a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TEACHER), new ShadowMediaPlayer.MediaInfo(3000, 0));

        UnityPlayerActivity.PlayAudio(TEACHER);
        MediaPlayer player = MediaPlayerHelper.getInstance().getMediaPlayer();
        assertEquals(DataSource.toDataSource(TEACHER), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // While the audio plays, the app reports the teacher volume to the engine; the test waits
        // for ten reports and expects each to be "60".
        waitFor(() -> sentAll("GetTeacherVolume").size() == 10);
        assertEquals(Collections.nCopies(10, "60"), sentAll("GetTeacherVolume"));

        UnityPlayerActivity.PauseAudio();
        assertFalse(player.isPlaying());
        UnityPlayerActivity.ResumeAudio();
        assertTrue(player.isPlaying());
        UnityPlayerActivity.StopAudio();
        // StopAudio both clears the helper's player and releases it, which leaves the shadow in
        // END.
        assertNull(MediaPlayerHelper.getInstance().getMediaPlayer());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void theTeacherWaitsWhileTheLessonIsAwayUntilTheEngineResumesHer() throws Exception {
        openLessonPage();
        startLesson(PICTURE_ROW);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TEACHER), new ShadowMediaPlayer.MediaInfo(3000, 0));
        UnityPlayerActivity.PlayAudio(TEACHER);
        MediaPlayer player = MediaPlayerHelper.getInstance().getMediaPlayer();

        // Pausing the screen stops the audio, but resuming the screen alone does not restart it;
        // only the engine's ResumeAudio does.
        lessonController.pause();
        assertFalse(player.isPlaying());
        lessonController.resume();
        assertFalse(player.isPlaying());
        UnityPlayerActivity.ResumeAudio();
        assertTrue(player.isPlaying());
    }

    @Test
    public void theEnginesRequestsAreAnsweredThroughTheApp() throws Exception {
        openLessonPage();
        startLesson(PICTURE_ROW);

        // The answer carries the api path, the engine's uuid and success, with the server's body
        // as a string that is parsed again below.
        UnityPlayerActivity.GetRequest("gkids/asset", "", "u1");
        waitFor(() -> sent("ResponseRequest") != null);
        JSONObject get = new JSONObject(sent("ResponseRequest"));
        assertEquals("gkids/asset", get.getString("api"));
        assertEquals("u1", get.getString("uuid"));
        assertTrue(get.getBoolean("success"));
        assertEquals("Gilly", new JSONObject(get.getString("response")).getJSONObject("gilly").getString("name"));

        UnityPlayerActivity.PostRequest("gkids/ai/upload/ai_event", "{\"score\":0.86}", "u2");
        // Two answers must exist by now; sent returns the newest, which is the POST's.
        waitFor(() -> sentAll("ResponseRequest").size() == 2);
        JSONObject post = new JSONObject(sent("ResponseRequest"));
        assertEquals("u2", post.getString("uuid"));
        assertTrue(post.getBoolean("success"));
        // The engine's body reaches the server unchanged.
        assertEquals("{\"score\":0.86}", lastCall("gkids/ai/upload/ai_event").body);
        // the same upload built by the app from an evaluation carries its text and scores
        EvalResult result = new EvalResult();
        result.setText("Hello");
        result.setScore(0.86);
        result.setWords(Collections.singletonList(new EvalResult.WordsBean("hello", 0.5)));
        // blockingFirst waits for the upload to finish, so lastCall below sees this request and
        // not the engine's.
        NetworkApi.getInstance().voiceUploadResult(VoiceUploadResultReq.fromEvalResult("f.wav", result, "1", "sid")).blockingFirst();
        JSONObject params = new JSONObject(lastCall("gkids/ai/upload/ai_event").body).getJSONObject("event_params");
        assertEquals("Hello", params.getString("text"));
        // post_norm_score carries the result's overall score, and detail maps each word to its own
        // score.
        assertEquals(0.86, params.getDouble("post_norm_score"), 0);
        assertEquals(0.5, params.getJSONObject("detail").getDouble("hello"), 0);

        String video = "https://app.eduapp.example/static/video_1.mp4";
        // VideoProxy hands the same address back to the engine under VideoProxyReturn.
        UnityPlayerActivity.VideoProxy(video);
        assertEquals(video, sent("VideoProxyReturn"));
    }

    @Test
    public void aRequestTheServerRefusesReachesTheEngineAsUnsuccessful() throws Exception {
        openLessonPage();
        startLesson(PICTURE_ROW);

        // A path the server refuses still gets an answer with the uuid, success false and an empty
        // response.
        UnityPlayerActivity.GetRequest("gkids/no_such_thing", "", "u3");
        waitFor(() -> sent("ResponseRequest") != null);
        JSONObject answer = new JSONObject(sent("ResponseRequest"));
        assertEquals("u3", answer.getString("uuid"));
        assertFalse(answer.getBoolean("success"));
        assertEquals("", answer.getString("response"));
    }

    @Test
    public void readAlongVideoIsMadeFromThePageAndUploaded() throws Exception {
        openLessonPage();
        startLesson(PICTURE_ROW);
        // Names the module ReadAlong, which later shows up as the uploaded item's session_id.
        UnityPlayerActivity.RecordUnityEvent(4, "{\"ModuleName\":\"ReadAlong\"}");
        UnityPlayerActivity.SendUserInfo();
        // SendUserInfo gives the engine its save path, and the page's folder is built under it.
        File dir = new File(new JSONObject(sent("SendUserJsonInfo")).getString("SavePath"), "ReadAlong/page1");
        // what the engine leaves for a page: its frames, and the child's reading recorded by Eval
        assertTrue(dir.mkdirs());
        // before the engine leaves them, no video is made, and that comes as an empty path, not an error
        new VideoProcessingUtil(App.getInstance()).processWithRX(dir.getPath() + "/").test()
                .awaitDone(10, TimeUnit.SECONDS).assertNoErrors().assertValue("");
        // The frames are numbered from 1 to match the -start_number 1 and page_%d.jpg arguments
        // expected below.
        Files.write(new File(dir, "page_1.jpg").toPath(), new byte[]{1});
        Files.write(new File(dir, "page_2.jpg").toPath(), new byte[]{2});
        Files.copy(new File("src/test/resources/audio/hello.wav").toPath(), new File(dir, "voice.wav").toPath());
        // the app's start loaded FFmpegAndroid's binary; on this host the load fails as the app handles it
        assertTrue(ShadowLog.getLogsForTag("VideoProcessingUtil").stream().anyMatch(log -> log.msg.equals("ffmpeg copy fail")));
        // the ffmpeg binary FFmpegAndroid runs cannot run on this host: a script in its place
        // notes its arguments and writes the video it is asked for
        File ffmpeg = new File(App.getInstance().getFilesDir(), "ffmpeg");
        // REPLACE_EXISTING lets the script take the place of whatever binary file the app's start
        // left there.
        Files.copy(new File("src/test/resources/ffmpeg.sh").toPath(), ffmpeg.toPath(), StandardCopyOption.REPLACE_EXISTING);
        assertTrue(ffmpeg.setExecutable(true));

        // FFmpegAndroid's instance is the process's and keeps the App that made it: this test's App makes its own
        Field ffmpegInstance = FFmpeg.class.getDeclaredField("instance");
        ffmpegInstance.setAccessible(true);
        // Setting the static field to null drops the instance that holds an earlier App.
        ffmpegInstance.set(null, null);

        String path = dir.getPath() + "/";
        // The arguments are the page folder, page id, image address and text; the id and text come
        // back in the uploaded item below.
        UnityPlayerActivity.VideoGenerate(path, "page-uuid-1", "https://app.eduapp.example/static/page_2.png", "Hello, Lily!");
        // The report of the video's address is the last step, so the waiting ends here.
        waitFor(() -> lastCall("gkids/course_video_urls") != null);

        // The script writes its arguments to ffmpeg.args beside itself: frames at 15 fps from
        // page_1, the voice track, then x264 at 200k into test3.mp4 in the page folder.
        assertEquals("-y -framerate 15 -start_number 1 -i " + path + "page_%d.jpg -i " + path + "voice.wav"
                        + " -vcodec libx264 -r 15 -b 200k " + path + "test3.mp4",
                new String(Files.readAllBytes(new File(ffmpeg.getParentFile(), "ffmpeg.args").toPath()), StandardCharsets.UTF_8).trim());
        // The last PUT is the video upload, and its body must be exactly the file the script
        // wrote.
        BackendServer.Call put = null;
        for (BackendServer.Call call : server.requests()) {
            if (call.method.equals("PUT")) {
                put = call;
            }
        }
        assertEquals(new String(Files.readAllBytes(new File(path + "test3.mp4").toPath()), StandardCharsets.UTF_8), put.body);
        JSONObject item = new JSONObject(lastCall("gkids/course_video_urls").body).getJSONArray("items").getJSONObject(0);
        // The reported video_url is the server's origin plus the PUT path with its query string
        // cut off at '?'.
        assertEquals("https://app.eduapp.example" + put.path.substring(0, put.path.indexOf('?')), item.getString("video_url"));
        assertEquals("page-uuid-1", item.getString("page_id"));
        assertEquals("Hello, Lily!", item.getString("text"));
        assertEquals("ReadAlong", item.getString("session_id"));
        assertEquals(PICTURE_COURSE, item.getString("user_course_id"));
        // s101 is the schedule of the picture course uc101-2 set up in LessonTestCase.
        assertEquals("s101", item.getString("schedule_id"));
    }
}
