/*
 * Drives the lesson engine's speech calls on UnityPlayerActivity with a recorded voice or with
 * silence, then checks both sides of the exchange. On one side are the messages the app sends back
 * to the engine. On the other are the JSON frames it wrote to the server's eval and decode_bias
 * WebSockets. Each test first opens the lesson page and starts the picture lesson, so the child's
 * info and save folder exist before any recording. The two helpers read that save folder from the
 * engine's user-info reply and pick one socket's frames out of everything the server recorded.
 */
package ai.selnetix.gogokidz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenratia.gkid.App;
import com.fenratia.gkid.utils.FileUtils;
import com.fenratia.gkid.utils.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The child's voice, heard through the app's own recording path (the WAV
 * fed to the microphone), evaluated and chosen over the eval WebSockets of the server.
 */
public class SpeechEvalTest extends LessonTestCase {

    /**
     * SendUserInfo makes the app send SendUserJsonInfo, and the SavePath in that JSON is the
     * child's folder that these tests put their WAV paths under.
     */
    private String savePath() throws Exception {
        UnityPlayerActivity.SendUserInfo();
        return new JSONObject(sent("SendUserJsonInfo")).getString("SavePath");
    }

    /**
     * Keeps only the calls whose method is WS and whose key matches, parsing each body as one JSON
     * frame. The list follows server.requests() order, so index 0 is the first frame sent and the
     * last index is the closing one.
     */
    private List<JSONObject> socketMessages(String key) throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        for (BackendServer.Call call : server.requests()) {
            if (call.method.equals("WS") && call.key.equals(key)) {
                messages.add(new JSONObject(call.body));
            }
        }
        return messages;
    }

    @Test
    public void evalRecordsTheChildAndSendsTheServersScoreToTheLesson() throws Exception {
        openLessonPage();
        startLesson(PICTURE_ROW);
        // Event 4 names the current module, and the eval frame later reports that name as its
        // session_type.
        UnityPlayerActivity.RecordUnityEvent(4, "{\"ModuleName\":\"ReadAfterMe\"}");
        String wav = savePath() + "/ReadAfterMe/hello.wav";
        speak("hello.wav");

        UnityPlayerActivity.Eval("hello lily", wav);
        // DidStartRecording arrives at once with an empty body, before any score. The
        // no-voice-detection test expects it never to be sent.
        assertEquals("", sent("DidStartRecording"));
        waitFor(() -> sent("EvalReturn") != null);

        // Compared as an exact string, spacing and five-decimal numbers included, so any
        // reformatting of the score text on its way to the engine fails here.
        assertEquals("{\"details\": \"hello:0.90000, lily:0.82000\",\"all\": 0.86000, \"version\":"
                + "{\"key\":\"stand-in\",\"threshold_1\":0.3,\"threshold_2\":0.6,\"threshold_3\":0.8}}", sent("EvalReturn"));
        assertNotNull(sent("DidDetectedSpeechStarted"));
        // GetReadVolume is sent repeatedly while recording. Taking the highest level and requiring
        // it above 40 shows the WAV's voice reached the recorder rather than silence.
        int loudest = 0;
        for (String volume : sentAll("GetReadVolume")) {
            loudest = Math.max(loudest, Integer.parseInt(volume));
        }
        assertTrue(loudest > 40);
        assertEquals("", sent("DidStopRecording"));
        List<JSONObject> messages = socketMessages("gkids/ai_serving/eval");
        assertEquals("hello lily", messages.get(0).getString("text"));
        assertEquals("ReadAfterMe", messages.get(0).getString("session_type"));
        assertEquals("c1001", messages.get(0).getString("uid"));
        // The last frame on the socket must carry finished true, which ends the utterance for the
        // server.
        assertTrue(messages.get(messages.size() - 1).getBoolean("finished"));
        // the child's voice is kept as a wav: header, then at least the 0.6 s spoken
        assertTrue(new File(wav).length() > 44 + 600 * 32);

        // each evaluation counts as the child opening the mouth in the lesson's record
        UnityPlayerActivity.RecordUnityEvent(13, "{}");
        // The eval_map array under key "0" holds the entries saved once event 13 has written the
        // record. The first entry is MouthOpen with value 1.
        JSONObject mouth = stored("course_record", PICTURE_COURSE).getJSONObject("eval_map").getJSONArray("0").getJSONObject(0);
        assertEquals("MouthOpen", mouth.getString("eval"));
        assertEquals(1, mouth.getInt("value"));
    }

    @Test
    public void wordChoiceSendsTheWordTheServerHeard() throws Exception {
        openLessonPage();
        startLesson(PICTURE_ROW);
        String wav = savePath() + "/PickIt/choice.wav";
        speak("hello.wav");

        // The choices go in as one comma-separated string and the target as the third argument.
        // The frame carries them as a JSON array and a target field, and AsrReturn gives the word
        // the server heard: hello, not the target bye.
        UnityPlayerActivity.DecodeBias("hello,bye", wav, "bye");
        waitFor(() -> sent("AsrReturn") != null);

        assertEquals("hello", sent("AsrReturn"));
        JSONObject request = socketMessages("gkids/ai_serving/decode_bias").get(0);
        assertEquals(new JSONArray("[\"hello\",\"bye\"]").toString(), request.getJSONArray("text").toString());
        assertEquals("bye", request.getString("target"));
    }

    @Test
    public void evalWithoutVoiceDetectionRecordsFromTheStartUntilStopRecord() throws Exception {
        openLessonPage();
        startLesson(PICTURE_ROW);
        speak("hello.wav");

        // With no voice detection, recording starts at once and runs until StopRecord. The
        // relative path is later found under the CourseRecord folder of the app's files.
        UnityPlayerActivity.EvalNoVadStart("hello", "ReadAlone/page1.wav");
        waitFor(() -> sent("DidDetectedSpeechStarted") != null);
        // About 900 ms of recording should leave at least 0.8 s in the file. That is 44 header
        // bytes plus 800 × 32 = 25,600 bytes, the same 32-bytes-per-millisecond measure as the
        // first test's 0.6 s check.
        Thread.sleep(900);
        UnityPlayerActivity.StopRecord();
        waitFor(() -> sent("EvalReturn") != null);

        assertNull(sent("DidStartRecording"));
        assertTrue(sent("EvalReturn").contains("\"all\": 0.86000"));
        File wav = new File(FileUtils.getFilesPath(App.getInstance(), "CourseRecord", "ReadAlone/page1.wav"));
        assertTrue(wav.length() > 44 + 800 * 32);
    }

    @Test
    public void forcedVoiceStartAndStopEvaluateAQuietChild() throws Exception {
        openLessonPage();
        startLesson(PICTURE_ROW);
        // With silence the detector does not fire, which is checked after 500 ms. ForceVadStart
        // and ForceVadStop then open and close the utterance by hand, and a score still comes
        // back.
        silence();
        UnityPlayerActivity.Eval("hello", savePath() + "/ReadAfterMe/quiet.wav");
        Thread.sleep(500);
        assertNull(sent("DidDetectedSpeechStarted"));

        UnityPlayerActivity.ForceVadStart();
        waitFor(() -> sent("DidDetectedSpeechStarted") != null);
        UnityPlayerActivity.ForceVadStop();
        waitFor(() -> sent("EvalReturn") != null);
        assertEquals("", sent("DidStopRecording"));
        assertTrue(sent("EvalReturn").contains("\"all\": 0.86000"));
    }

    @Test
    public void anEvalServerOutOfReachGivesAZeroScoreAndNoWord() throws Exception {
        openLessonPage();
        startLesson(PICTURE_ROW);
        String wav = savePath() + "/ReadAfterMe/lost.wav";
        // the lesson's voice settings (the discard time) have arrived before the server is lost
        waitFor(() -> SharedPreferencesHelper.getString(App.getInstance(), "featureRspJson", null) != null);
        server.close();
        speak("hello.wav");

        UnityPlayerActivity.Eval("hello lily", wav);
        waitFor(() -> sent("EvalReturn") != null);
        JSONObject score = new JSONObject(sent("EvalReturn"));
        // With the server unreachable, the score is all 0 with empty details, and no WAV is left
        // at the given path.
        assertEquals(0, score.getDouble("all"), 0);
        assertEquals("", score.getString("details"));
        assertFalse(new File(wav).exists());

        speak("hello.wav");
        UnityPlayerActivity.DecodeBias("hello,bye", savePath() + "/PickIt/lost.wav", "bye");
        waitFor(() -> sent("AsrReturn") != null);
        // A failed decode answers with a single space, not an empty string.
        assertEquals(" ", sent("AsrReturn"));
    }
}
