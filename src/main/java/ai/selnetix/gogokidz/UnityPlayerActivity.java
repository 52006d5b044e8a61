/*
 * Hosts a Unity player as the whole screen of a lesson and bridges it to the app's audio,
 * evaluation and network services. Unity calls the static methods marked @UnityCallAndroid, and
 * answers go back through the @AndroidCallUnity methods, each sending one UnitySendMessage to the
 * ApplicationManager object. onCreate copies the launch extras into static fields and builds the
 * lesson recorder, and the static entry points reach the live activity through a weak reference.
 * Unity's InitApp starts the lesson, CourseEnd uploads or saves the record, and finishing returns
 * a result code together with the user course id.
 */
package ai.selnetix.gogokidz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fenratia.gkid.App;
import com.fenratia.gkid.audio.ChoiceListener;
import com.fenratia.gkid.audio.ChoiceRequest;
import com.fenratia.gkid.audio.ChoiceResult;
import com.fenratia.gkid.audio.EvalListener;
import com.fenratia.gkid.audio.EvalRequest;
import com.fenratia.gkid.audio.EvalResult;
import com.fenratia.gkid.audio.GkidEval;
import com.fenratia.gkid.audio.HeadsetPlugReceiver;
import com.fenratia.gkid.audio.MediaPlayerHelper;
import com.fenratia.gkid.audio.RecordListener;
import com.fenratia.gkid.audio.SoundPoolHelper;
import com.fenratia.gkid.audio.VadRecordHelper;
import com.fenratia.gkid.network.FeatureManager;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.Config;
import com.fenratia.gkid.network.user.RecordRsp;
import com.fenratia.gkid.ui.course.CourseRateEvent;
import com.fenratia.gkid.ui.unity.Event;
import com.fenratia.gkid.ui.unity.LessonRecorder;
import com.fenratia.gkid.utils.CourseNetworkHelper;
import com.fenratia.gkid.utils.CourseRecordHelper;
import com.fenratia.gkid.utils.FileUtils;
import com.fenratia.gkid.utils.LogManager;
import com.fenratia.gkid.utils.UploadUtil;
import com.fenratia.gkid.utils.VideoProcessingUtil;
import com.fenratia.gkid.utils.WindowUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sensetime.stmobile.STMobileHumanActionNative;
import com.sensetime.stmobile.utils.LogUtils;
import com.sensetime.stmobile.utils.STLicenseUtils;
import com.unity3d.player.UnityPlayer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Result codes handed to setResult through finishUnityActivity are -1 when a required launch extra
 * is empty, -3 when the lesson record upload fails, -4 when a saved record cannot be restored, 0
 * for the back key, and whatever number Unity passes to UnityToiOS.
 */
public class UnityPlayerActivity extends Activity {
    public static final String RESULT_USER_COURSE_ID = "user_course_id";
    private static final String TAG = "UnityPlayerActivity";

    /**
     * Lets the static bridge methods reach the current instance without the static field keeping
     * the activity alive; get() returns null once it is collected, which PlayAudio, Eval,
     * EvalNoVadStart, DecodeBias, UnityToiOS and VideoProxy check before acting.
     */
    private static WeakReference<UnityPlayerActivity> activityWeakReference;
    /**
     * Collects the subscriptions made by CourseEnd, GetRequest, PostRequest and onCreate so
     * onDestroy can dispose them together; being static, it is created once per process and shared
     * by every instance.
     */
    private static CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Lesson record for the running course: built in onCreate, swapped for a stored one by
     * ResumeCourse, fed by RecordUnityEvent and EvalReturn, and read for the session id by the
     * eval, choice and video calls.
     */
    private static LessonRecorder recorder;
    private static String scheduleId;
    private static String userCourseId;
    private static String childId;
    private static String userInfoJson;
    private static String lessonUri;

    /**
     * When true, CourseEnd skips the network upload and answers Unity with an empty JSON object.
     * launch sets the extra to false, and onCreate falls back to true when the extra is missing.
     */
    private static boolean boringFlag = true;
    /**
     * Path of the audio file for the most recent Eval or EvalNoVadStart request.
     */
    static String evalFilePath = null;
    protected UnityPlayer unityPlayer;
    Visualizer visualizer;
    private HeadsetPlugReceiver headsetPlugReceiver = new HeadsetPlugReceiver();
    /**
     * Single worker thread for fakeTeacherVolume, so overlapping calls queue and run one after
     * another instead of side by side.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Forwards each evaluation outcome to Unity as the result's Unity JSON through EvalReturn.
     */
    private EvalListener evalListener = new EvalListener() {
        public void onSuccess(EvalResult evalResult) {
            LogManager.d(TAG, "onSuccess() called with: result = [" + new Gson().toJson(evalResult) + "]");
            String json = evalResult.toUnityJsonFormat();
            LogManager.i(TAG, "onSuccess: json = " + json);
            EvalReturn(json);
        }

        // Errors still forward the partial result, so Unity gets an EvalReturn for every
        // evaluation and the recorder's openMouth runs in both cases; the result passed here must
        // not be null.
        public void onError(Exception e, EvalResult result) {
            LogManager.d(TAG, "onError() called with: e = [" + e + "], result = [" + result + "]");
            String json = result.toUnityJsonFormat();
            LogManager.i(TAG, "onSuccess: json = " + json);
            EvalReturn(json);
        }

    };

    /**
     * Turns a choice-recognition result into the chosen word for AsrReturn.
     */
    private ChoiceListener choiceListener = new ChoiceListener() {
        public void onSuccess(ChoiceResult result) {
            LogManager.d(TAG, "onSuccess() called with: result = [" + new Gson().toJson(result) + "]");
            // A choice of -1 means no word was picked and sends a single space; otherwise the
            // index selects from result.words, e.g. choice 1 over the candidates cat and dog sends
            // the word of the second entry, dog.
            String choice = result.choice == -1 ? " " : result.words.get(result.choice).w;
            AsrReturn(choice);
        }

        @Override
        public void onError(Exception e, ChoiceResult result) {
            // Recognition errors answer Unity the same way as no choice, with a single space.
            AsrReturn(" ");
        }
    };

    /**
     * Relays voice-activity events from VadRecordHelper to Unity; it is registered in onCreate and
     * dropped when onDestroy clears the helper's listener list.
     */
    private RecordListener vadListener = new RecordListener() {
        @Override
        public void onStart(float score) {
            DidDetectedSpeechStarted(String.valueOf(score));
        }

        @Override
        public void onStop() {
            DidStopRecording("");
        }

        @Override
        public void onVolume(int volume) {
            GetReadVolume(String.valueOf(volume));
        }

        @Override
        public boolean onFrame(byte[] bytes, int length) {
            // Returns true for every frame without reading the bytes.
            return true;
        }

        @Override
        public void onError(Exception e) {
            // Errors end the recording for Unity the same way a normal stop does, with an empty
            // argument.
            DidStopRecording("");
        }

    };

    // Face-related variables
    private int mHumanActionCreateConfig = 131152;
    private long mHumanActionDetectConfig = 1L;
    /**
     * Native face-action handle; initHumanAction loads its model at the end of onCreate using
     * mHumanActionCreateConfig.
     */
    private STMobileHumanActionNative mSTMobileHumanActionNative = new STMobileHumanActionNative();

    /**
     * Starts this activity for a result with request code 0; the five strings become the extras
     * read back in onCreate.
     */
    public static void launch(Activity activity, String scheduleId, String userCourseId, String childId, String userJson, String lessonUri) {
        Intent intent = new Intent(activity, UnityPlayerActivity.class);
        intent.putExtra("scheduleId", scheduleId);
        intent.putExtra("userCourseId", userCourseId);
        intent.putExtra("childId", childId);
        intent.putExtra("userInfoJson", userJson);
        intent.putExtra("lessonUri", lessonUri);
        // Marks a real launch, so CourseEnd uploads the record instead of skipping it.
        intent.putExtra("boringFlag", false);
        activity.startActivityForResult(intent, 0);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // UnityCallAndroid
    ////////////////////////////////////////////////////////////////////////////////
    @UnityCallAndroid
    public static void StartNoiseCheck() {

    }

    @UnityCallAndroid
    public static void CloseNoiseCheck() {

    }

    /**
     * Sends Unity the user JSON captured from the launch intent in onCreate.
     */
    @UnityCallAndroid
    public static void SendUserInfo() {
        LogManager.i(TAG, "SendUserInfo");
        SendUserJsonInfo(userInfoJson);
    }

    @UnityCallAndroid
    public static void RecordUnityEvent(int event, String content) {
        // Events 20, 19 and 14 are dropped; every other id is mapped through Event.of and recorded
        // with its text.
        if (event != 20
                && event != 19
                && event != 14) {
            LogManager.i(TAG, "RecordUnityEvent() called with: eventId = [" + event + "], eventChar = [" + content + "]");
            recorder.process(Event.of(event), content);
        }
    }

    @UnityCallAndroid
    public static void PetInfoUpadte(String str) {
        LogManager.i(TAG, "PetInfoUpadte");
    }

    /**
     * Code 0 closes the lesson and uploads its record, code 1 only stores the record locally for a
     * later resume, and other codes do nothing. The activity is fetched up front because the
     * upload callbacks need it for saving and finishing.
     */
    @UnityCallAndroid
    public static void CourseEnd(int code) {
        LogManager.i(TAG, "CourseEnd() called with: code = [" + code + "]");
        UnityPlayerActivity unityPlayerActivity = activityWeakReference.get();
        switch (code) {
            case 0:
                // quitLesson runs before toJson and the upload, so the logged and sent record
                // include the end of the lesson.
                recorder.quitLesson();
                LogManager.d(TAG, "Upload Record： " + recorder.toJson());
                // Without an upload Unity still gets LessonRecordUploaded, here with "{}", and any
                // locally saved record is left as it is.
                if (boringFlag) {
                    LessonRecordUploaded("{}");
                } else {
                    addDisposable(NetworkApi.getInstance().uploadRecord(recorder)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(r -> {
                                LogManager.i(TAG, "Upload record return: " + r.isSuccessful());
                                // The saved record is removed only after a successful response; an
                                // HTTP error response saves the recorder and closes with -3, as a
                                // transport error does. Unity receives
                                // LessonRecordUploaded only for a successful, non-empty body, and
                                // only a positive rate is posted on EventBus.
                                if (!r.isSuccessful()) {
                                    CourseNetworkHelper.save(unityPlayerActivity, UnityPlayerActivity.userCourseId, UnityPlayerActivity.recorder);
                                    LogManager.e(TAG, "upload Record failure " + r.code());
                                    unityPlayerActivity.finishUnityActivity(-3);
                                    return;
                                }
                                CourseRecordHelper.remove(unityPlayerActivity, UnityPlayerActivity.userCourseId);
                                String result = r.body() == null ? null : r.body().string();
                                LogManager.i(TAG, "Upload record msg: " + result);
                                if (r.isSuccessful() && !TextUtils.isEmpty(result)) {
                                    RecordRsp recordRsp = new Gson().fromJson(result, RecordRsp.class);
                                    LessonRecordUploaded(new Gson().toJson(recordRsp));
                                    if (recordRsp.getRate() > 0) {
                                        EventBus.getDefault().post(new CourseRateEvent(UnityPlayerActivity.scheduleId, recordRsp.getRate()));
                                    }
                                }
                            }, e -> {
                                CourseNetworkHelper.save(unityPlayerActivity, UnityPlayerActivity.userCourseId, UnityPlayerActivity.recorder);
                                LogManager.e(TAG, "upload Record failure " + e.toString());
                                unityPlayerActivity.finishUnityActivity(-3);
                            }));
                }
                break;
            // Saves the record under userCourseId with no upload and without finishing, so a later
            // ResumeCourse code 1 can load it.
            case 1:
                CourseNetworkHelper.save(unityPlayerActivity, UnityPlayerActivity.userCourseId, UnityPlayerActivity.recorder);
                return;
            default:
                return;
        }
    }

    /**
     * Answers Unity's choice on a previously saved lesson: code 1 continues from the saved record,
     * code 0 discards it and keeps the fresh recorder from onCreate, and other codes are ignored.
     */
    @UnityCallAndroid
    public static void ResumeCourse(int code) {
        LogManager.i(TAG, "ResumeCourse() called with: code = [" + code + "]");
        UnityPlayerActivity unityPlayerActivity = activityWeakReference.get();
        switch (code) {
            case 1:
                // Code 1 replaces the static recorder with the one saved for userCourseId. When
                // none loads, the course_record entry for that id is removed and the activity
                // closes with -4 without sending ResumeCourseFinish.
                LessonRecorder recorder = CourseRecordHelper.get(unityPlayerActivity, UnityPlayerActivity.userCourseId);
                if (recorder == null) {
                    LogManager.e(TAG, "Restore recorder failure");
                    CourseRecordHelper.remove(unityPlayerActivity, userCourseId);
                    unityPlayerActivity.finishUnityActivity(-4);
                    return;
                }
                LogManager.i(TAG, "Restore recorder success");
                UnityPlayerActivity.recorder = recorder;
                resumeCourseFinish();
                return;
            // Dropping the saved record means a later ResumeCourse code 1 for this course finds
            // nothing to restore; Unity is still told to proceed.
            case 0:
                CourseRecordHelper.remove(unityPlayerActivity, UnityPlayerActivity.userCourseId);
                resumeCourseFinish();
                return;
            default:
                return;
        }
    }

    /**
     * Builds videos from the files under dirPath and uploads each one with the lesson ids, page
     * id, text and image URL; results and errors are only logged.
     */
    @UnityCallAndroid
    public static void VideoGenerate(String dirPath, String pageUUID, String imageUrl, String text) {
        LogManager.d("VideoProcessingUtil", "VideoGenerate() called with: dirPath = [" + dirPath + "], pageUUID = [" + pageUUID + "], imageUrl = [" + imageUrl + "], text = [" + text + "]");
        LogManager.d("VideoProcessingUtil", "session_id: " + recorder.getCurrentSessionId());
        VideoProcessingUtil util = new VideoProcessingUtil(App.getInstance());
        // Empty outputs (no video made) are dropped; each remaining path is uploaded with the
        // session id read when it is emitted.
        util.processWithRX(dirPath).filter(out -> !TextUtils.isEmpty((String) out))
                .flatMap(out -> {
                    Log.d("VideoProcessingUtil", "outfile:  " + out);
                    return new UploadUtil().uploadVideo((String) out, scheduleId, userCourseId, recorder.getCurrentSessionId(), pageUUID, text, imageUrl);
                }).subscribe(result -> Log.d("VideoProcessingUtil", "upload done, result: " + ((ResponseBody) result).string()), error -> Log.d("VideoProcessingUtil", "error : " + error));

    }

    /**
     * Unity's request to close: the string is parsed into the result code for finishUnityActivity.
     */
    @UnityCallAndroid
    public static void UnityToiOS(String result) {
        LogManager.i(TAG, "UnityToiOS() called with: code = [" + result + "]");
        UnityPlayerActivity unityPlayerActivity = activityWeakReference.get();
        if (unityPlayerActivity != null) {
            // Null or empty text means 0; text such as "-3" gives -3, and non-numeric text makes
            // Integer.valueOf throw NumberFormatException.
            int code = TextUtils.isEmpty(result) ? 0 : Integer.valueOf(result);
            unityPlayerActivity.finishUnityActivity(code);
        }
    }

    /**
     * Unity's signal that it is ready; the reply is StartCourse carrying the lessonUri from the
     * launch intent.
     */
    @UnityCallAndroid
    public static void InitApp() {
        LogManager.i(TAG, "InitApp");
        StartCourse(lessonUri);
    }

    @UnityCallAndroid
    public static void UploadCaptures(String fileName) {

    }

    @UnityCallAndroid
    public static void ResumeAudio() {
        LogManager.i(TAG, "ResumeAudio");
        MediaPlayerHelper.getInstance().resume();
    }

    @AndroidCallUnity
    public void StartGillyHome(String str) {
        LogManager.i(TAG, "StartGillyHome()");
    }

    @UnityCallAndroid
    public static void PauseAudio() {
        LogManager.i(TAG, "PauseAudio");
        MediaPlayerHelper.getInstance().pause();
    }

    @UnityCallAndroid
    public static void StopAudio() {
        MediaPlayerHelper.getInstance().stop();
    }

    /**
     * Plays the file through the shared MediaPlayerHelper and reports a steady teacher volume to
     * Unity for about one second.
     */
    @UnityCallAndroid
    public static void PlayAudio(String audioFileUrl) {
        UnityPlayerActivity unityPlayerActivity = activityWeakReference.get();
        if (unityPlayerActivity != null) {
            MediaPlayerHelper.getInstance().playFile(unityPlayerActivity, audioFileUrl, null);
            // 1000 ms gives ten reports of "60", 100 ms apart, on the worker thread.
            unityPlayerActivity.fakeTeacherVolume(1000);
        }
    }

    @UnityCallAndroid
    public static void SessionEnd() {
        LogManager.i(TAG, "SessionEnd");
    }

    @UnityCallAndroid
    public static void SessionStart() {
        LogManager.i(TAG, "SessionStart");
    }

    @UnityCallAndroid
    public static void DecodeCmd(String cmdText, String fileName) {
        LogManager.i(TAG, String.format("DecodeCmd cmdText(%s) fileName(%s)", cmdText, fileName));
    }

    /**
     * Starts a choice recognition over the comma-separated candidates in biasText, recording into
     * audioFileName, with targetText as the expected word; the answer returns through
     * choiceListener as AsrReturn.
     */
    @UnityCallAndroid
    public static void DecodeBias(String biasText, String audioFileName, String targetText) {
        LogManager.i(TAG, String.format("DecodeBias biasText(%s) fileName(%s) target(%s)", biasText, audioFileName, targetText));
        UnityPlayerActivity playerActivity = activityWeakReference.get();
        if (playerActivity != null) {
            FileUtils.checkDirectory(audioFileName);
            // split keeps surrounding spaces, so "cat, dog" yields " dog" and a target of "dog"
            // would not match it.
            List<String> words = Arrays.asList(biasText.split(","));
            int biasWordsIndex = words.indexOf(targetText);
            // An unknown target falls back to the first candidate instead of failing, e.g. target
            // "pig" in "cat,dog" gives index 0.
            if (biasWordsIndex < 0) {
                LogManager.e(TAG, String.format("DecodeBias: can't find %s in %s", targetText, biasText));
                biasWordsIndex = 0;
            }
            // The numeric settings match Eval's; the listener comes from the live activity so
            // replies go to its AsrReturn.
            ChoiceRequest request = new ChoiceRequest(words, biasWordsIndex, audioFileName, recorder.getCurrentSessionId(), 0L, 1500L, 0L, true, 2000L, activityWeakReference.get().choiceListener);
            GkidEval.getInstance().startChoice(request);
        }
    }

    /**
     * Starts a scored evaluation of text, recording to audioFileName exactly as given, and answers
     * through evalListener with EvalReturn.
     */
    @UnityCallAndroid
    public static void Eval(String text, String audioFileName) {
        LogManager.d(TAG, "Eval() called with: evalText = [" + text + "], fileName = [" + audioFileName + "]");
        UnityPlayerActivity playerActivity = activityWeakReference.get();
        if (playerActivity != null) {
            FileUtils.checkDirectory(audioFileName);
            evalFilePath = audioFileName;
            EvalRequest evalRequest = new EvalRequest(text, audioFileName, recorder.getCurrentSessionId(), 0L, 1500L, 0L, true, 2000L, activityWeakReference.get().evalListener);
            GkidEval.getInstance().startEval(evalRequest);
            // Unity is told recording started right after the request is handed to GkidEval;
            // speech detection is reported separately through vadListener.
            playerActivity.DidStartRecording("");
        }
    }

    /**
     * Same evaluation as Eval except that the two trailing settings are false and 0, the file sits
     * under the app's CourseRecord folder, and no DidStartRecording message is sent.
     */
    @UnityCallAndroid
    public static void EvalNoVadStart(String text, String audioFileName) {
        LogManager.i(TAG, String.format("EvalNoVadStart evalText(%s) fileName(%s)", text, audioFileName));
        UnityPlayerActivity playerActivity = activityWeakReference.get();
        if (playerActivity != null) {
            // audioFileName is a bare name here, resolved to a full path by
            // FileUtils.getFilesPath, and that full path is what evalFilePath keeps.
            String fileName = FileUtils.getFilesPath(playerActivity, "CourseRecord", audioFileName);
            FileUtils.checkDirectory(fileName);
            evalFilePath = fileName;
            EvalRequest evalRequest = new EvalRequest(text, fileName, recorder.getCurrentSessionId(), 0L, 1500L, 0L, false, 0L, activityWeakReference.get().evalListener);
            GkidEval.getInstance().startEval(evalRequest);
        }
    }

    /**
     * Ends the evaluation in progress; ForceVadStop makes the same call.
     */
    @UnityCallAndroid
    public static void StopRecord() {
        LogManager.i(TAG, "StopRecord");
        GkidEval.getInstance().stopEval();
    }

    /**
     * Asks VadRecordHelper to begin voice detection through forceStartVad; ForceVadStop ends it by
     * stopping the evaluation.
     */
    @UnityCallAndroid
    public static void ForceVadStart() {
        VadRecordHelper.getInstance().forceStartVad();
        LogManager.i(TAG, "ForceVadStart");
    }

    @UnityCallAndroid
    public static void ForceVadStop() {
        LogManager.i(TAG, "ForceVadStop");
        GkidEval.getInstance().stopEval();
    }

    @UnityCallAndroid
    public static void StartEngagementDetect() {

    }

    @UnityCallAndroid
    public static void StopEngagementDetect() {

    }

    @UnityCallAndroid
    public static void StartFaceDetect() {

    }

    @UnityCallAndroid
    public static void StopFaceDetect() {

    }

    @UnityCallAndroid
    public static void StartRecordingBoard() {
        LogManager.i(TAG, "StartRecordingBoard");
    }

    @UnityCallAndroid
    public static void StopRecordingBoard() {
        LogManager.i(TAG, "StopRecordingBoard");
    }

    @UnityCallAndroid
    public static void UploadCaptureZip(String zipFileUrl) {
        LogManager.i(TAG, String.format("UploadCaptureZip fileName(%s)", zipFileUrl));
    }

    @UnityCallAndroid
    public static void InitSTSDK(int lessonId) {
        LogManager.i(TAG, String.format("InitSTSDK type(%d)", lessonId));
    }

    @UnityCallAndroid
    public static void GetCameraWH() {

    }

    @UnityCallAndroid
    public static void CheckFacePresent() {
        LogManager.i(TAG, "CheckFacePresent");
    }

    @UnityCallAndroid
    public static void GetFaceAction() {

    }

    /**
     * After Unity has loaded the lesson, the unpacked lesson cache directory is deleted; the
     * outcome is only logged.
     */
    @UnityCallAndroid
    public static void DoneLoad() {
        String unZipPath = FileUtils.createCachePath(activityWeakReference.get(), "lesson");
        boolean deleteResult = FileUtils.deleteDirectory(unZipPath);
        LogManager.i(TAG, "DoneLoad() return " + deleteResult);
    }

    /**
     * Relays a GET for Unity and returns the answer tagged with the caller's uuid so Unity can
     * match it to its request.
     */
    @UnityCallAndroid
    public static void GetRequest(String api, String params, String uuid) {
        LogManager.i(TAG, "GetRequest() called with: api = [" + api + "], params = [" + params + "], uuid = [" + uuid + "]");
        addDisposable(NetworkApi.getInstance().get(api)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    // A missing body is passed as null, which ResponseRequest turns into an empty
                    // string; HTTP error statuses still reply, with success false.
                    ResponseRequest(api, uuid, r.body() == null ? null : r.body().string(), r.isSuccessful());
                }, e -> {
                    // Transport errors are only logged, so Unity receives no ResponseRequest for
                    // this uuid.
                    LogManager.e(TAG, "GetRequest() " + e.toString());
                }));
    }

    /**
     * Same relay as GetRequest, passing params on to NetworkApi.post.
     */
    @UnityCallAndroid
    public static void PostRequest(String api, String params, String uuid) {
        LogManager.i(TAG, "PostRequest() called with: api = [" + api + "], params = [" + params + "], uuid = [" + uuid + "]");
        addDisposable(NetworkApi.getInstance().post(api, params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    ResponseRequest(api, uuid, r.body() == null ? null : r.body().string(), r.isSuccessful());
                }, e -> {
                    LogManager.e(TAG, "PostRequest() " + e.toString());
                }));
    }

    /**
     * Maps the video URL through the app's proxy and hands the proxied URL back to Unity via
     * VideoProxyReturn.
     */
    @UnityCallAndroid
    public static void VideoProxy(String url) {
        UnityPlayerActivity player = activityWeakReference.get();
        if (player != null) {
            String proxyUrl = App.getProxy(App.getInstance()).getProxyUrl(url, false);
            player.VideoProxyReturn(proxyUrl);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    /* AndroidCallUnity */
    @AndroidCallUnity
    public static void ResponseRequest(String api, String uuid, String resp, boolean success) {
        LogManager.i(TAG, "ResponseRequest() called with: api = [" + api + "], uuid = [" + uuid + "], result = [" + resp + "]");
        JsonObject result = new JsonObject();
        result.addProperty("api", api);
        result.addProperty("uuid", uuid);
        // The body is stored as a string property rather than parsed, so a JSON body reaches Unity
        // escaped inside the wrapper.
        result.addProperty("response", TextUtils.isEmpty(resp) ? "" : resp);
        result.addProperty("success", success);
        UnityPlayer.UnitySendMessage("ApplicationManager", "ResponseRequest", result.toString());
    }

    /**
     * Receives either "{}" when no upload ran or the server's RecordRsp re-serialized by Gson.
     */
    @AndroidCallUnity
    public static void LessonRecordUploaded(String result) {
        LogManager.i(TAG, "LessonRecordUploaded() called with: json = [" + result + "]");
        UnityPlayer.UnitySendMessage("ApplicationManager", "LessonRecordUploaded", result);
    }

    /**
     * Tells Unity the resume choice has been handled, with an empty argument.
     */
    @AndroidCallUnity
    public static void resumeCourseFinish() {
        LogManager.i(TAG, "resumeCourseFinish()");
        UnityPlayer.UnitySendMessage("ApplicationManager", "ResumeCourseFinish", "");
    }

    @AndroidCallUnity
    public static void NetworkStatusChange(boolean isConnected) {
        LogManager.i(TAG, "resumeCourseFinish()");
        // Connectivity is sent as "1" for connected and "0" otherwise.
        UnityPlayer.UnitySendMessage("ApplicationManager", "NetworkStatusChange", isConnected ? "1" : "0");
    }

    @AndroidCallUnity
    public void ShakeDetected(String str) {
        LogManager.i(TAG, "ShakeDetected()");
    }

    @AndroidCallUnity
    public void ShakeRecovered(String str) {
        LogManager.i(TAG, "ShakeRecovered()");
    }

    @AndroidCallUnity
    public static void SendUserJsonInfo(String json) {
        LogManager.i(TAG, "SendUserJsonInfo()");
        UnityPlayer.UnitySendMessage("ApplicationManager", "SendUserJsonInfo", json);
    }

    /**
     * Passes the lesson URI to Unity so it can begin the lesson; InitApp is the caller in this
     * class.
     */
    @AndroidCallUnity
    public static void StartCourse(String result) {
        LogManager.d(TAG, "StartCourse() called with: path = [" + result + "]");
        UnityPlayer.UnitySendMessage("ApplicationManager", "StartCourse", result);
    }

    @AndroidCallUnity
    public void GetCamera(String str) {
        LogManager.i(TAG, "GetCamera()");
    }

    @AndroidCallUnity
    public void GetEngagementResult(String str) {
        LogManager.i(TAG, "GetEngagementResult()");
    }

    @AndroidCallUnity
    public void DidStartRecording(String result) {
        LogManager.i(TAG, "DidStartRecording()");
        UnityPlayer.UnitySendMessage("ApplicationManager", "DidStartRecording", result);
    }

    @AndroidCallUnity
    public void DidStopRecording(String result) {
        LogManager.i(TAG, "DidStopRecording()");
        UnityPlayer.UnitySendMessage("ApplicationManager", "DidStopRecording", result);
    }

    @AndroidCallUnity
    public void AsrReturn(String result) {
        LogManager.d(TAG, "AsrReturn() called with: arg = [" + result + "]");
        UnityPlayer.UnitySendMessage("ApplicationManager", "AsrReturn", result);
    }

    @AndroidCallUnity
    public void DidDetectedSpeechStarted(String result) {
        LogManager.i(TAG, "DidDetectedSpeechStarted()");
        UnityPlayer.UnitySendMessage("ApplicationManager", "DidDetectedSpeechStarted", result);
    }

    @AndroidCallUnity
    public void GetReadVolume(String arg) {
        UnityPlayer.UnitySendMessage("ApplicationManager", "GetReadVolume", arg);
    }

    @AndroidCallUnity
    public void GetFaceCount(String result) {
        LogManager.i(TAG, "GetFaceCount()");
    }

    @AndroidCallUnity
    public void EvalReturn(String result) {
        LogManager.i(TAG, "EvalReturn()");
        UnityPlayer.UnitySendMessage("ApplicationManager", "EvalReturn", result);
        // Every evaluation result, success or error, passes through here, so openMouth is called
        // once per result after Unity has been sent it.
        recorder.openMouth();
    }

    @AndroidCallUnity
    public void GetBrightness(String str) {
        LogManager.i(TAG, "GetBrightness()");
    }

    @AndroidCallUnity
    public void GetTeacherVolume(String arg) {
        UnityPlayer.UnitySendMessage("ApplicationManager", "GetTeacherVolume", arg);
    }

    @AndroidCallUnity
    public void VideoProxyReturn(String arg) {
        LogManager.d("UnityPlayerActivity", "VideoProxyReturn() called with: arg = [" + arg + "]");
        UnityPlayer.UnitySendMessage("ApplicationManager", "VideoProxyReturn", arg);
    }

    @AndroidCallUnity
    public void GetNoiseSize(String result) {
        LogManager.i(TAG, "GetNoiseSize()");
    }

    @AndroidCallUnity
    public void GetFaceDistice(String result) {
        LogManager.i(TAG, "GetFaceDistice()");
    }

    @AndroidCallUnity
    public void GetPointsArray(String result) {
        LogManager.i(TAG, "GetPointsArray()");
    }

    @AndroidCallUnity
    public void FaceDetected(String result) {
        LogManager.i(TAG, "FaceDetected()");
    }

    @AndroidCallUnity
    public void SetIsFaceDetected(String result) {
        LogManager.i(TAG, "SetIsFaceDetected()");
    }

    /**
     * Every subscription this class keeps goes through here into the shared static container.
     */
    private static void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    /**
     * dispose also disposes each held subscription, and the container then disposes any later
     * addition straight away instead of keeping it.
     */
    private static void clearDisposable() {
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    // Activity Lifecycle
    @Override // android.app.Activity
    protected void onNewIntent(Intent intent) {
        // Keeps getIntent current, since finishUnityActivity returns its result on whatever
        // getIntent gives back.
        setIntent(intent);
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        LogManager.i(TAG, "onCreate()");
        // Feature 1 is Window.FEATURE_NO_TITLE, which has to be requested before setContentView.
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        unityPlayer = new UnityPlayer(this);
        setContentView(unityPlayer);
        unityPlayer.requestFocus();

        // The static state is overwritten on each create, so the bridge methods see the newest
        // instance and launch extras.
        activityWeakReference = new WeakReference<>(this);
        scheduleId = getIntent().getStringExtra("scheduleId");
        userCourseId = getIntent().getStringExtra("userCourseId");
        childId = getIntent().getStringExtra("childId");
        userInfoJson = getIntent().getStringExtra("userInfoJson");
        lessonUri = getIntent().getStringExtra("lessonUri");
        // An absent extra defaults to true, which makes CourseEnd skip the upload.
        boringFlag = getIntent().getBooleanExtra("boringFlag", true);

        LogManager.i(TAG, "onCreate() userInfoJson: " + userInfoJson);
        LogManager.i(TAG, "onCreate() lessonUri: " + lessonUri);

        // Either missing extra ends the activity with -1 before the recorder and listeners are set
        // up, so the rest of onCreate does not run.
        if (TextUtils.isEmpty(userInfoJson)) {
            LogManager.e(TAG, "userInfoJson is empty.");
            finishUnityActivity(-1);
            return;
        }
        if (TextUtils.isEmpty(lessonUri)) {
            LogManager.e(TAG, "LessonUri of lesson is empty.");
            finishUnityActivity(-1);
            return;
        }
        // Fresh record for this launch; ResumeCourse may replace it with a saved one.
        recorder = new LessonRecorder(scheduleId, childId, userCourseId);
        // onDestroy clears the whole listener list rather than removing just this listener.
        VadRecordHelper.getInstance().getListenerManager().add(vadListener);
        SoundPoolHelper.getInstance().reset();
        // Kept in the shared container, so this subscription ends in onDestroy with the others.
        addDisposable(Config.configSignal
                .filter(config -> true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(config -> {
                }, throwable -> {
                }));

        // Feature settings are loaded and handed to the headset receiver, which onResume
        // registers.
        FeatureManager manager = new FeatureManager();
        manager.getFeature(getApplicationContext());
        headsetPlugReceiver.setFeatureManager(manager);
        initHumanAction();
    }

    /**
     * Teardown runs in order: stop the subscriptions, quit Unity, cancel any evaluation, drop the
     * VAD listeners, then end the process.
     */
    @Override // android.app.Activity
    protected void onDestroy() {
        LogManager.i(TAG, "onDestroy()");
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        unityPlayer.quit();
        GkidEval.getInstance().cancelEval();
        VadRecordHelper.getInstance().getListenerManager().clear();
        super.onDestroy();

        // Ends the whole process after teardown, so static fields such as recorder and the
        // disposed container start fresh on the next launch.
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    @Override // android.app.Activity
    protected void onPause() {
        super.onPause();
        unityPlayer.pause();
        MediaPlayerHelper.getInstance().pause();
        // Pairs with the registration in onResume so the receiver is only registered while the
        // activity is resumed.
        headsetPlugReceiver.unregister(getApplicationContext());
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        headsetPlugReceiver.register(getApplicationContext());
        unityPlayer.resume();

        // When App.isEng() is true, the memory window is shown on every resume.
        if (App.isEng()) {
            WindowUtil.showMemoryWindow();
        }
    }

    @Override // android.app.Activity
    protected void onStart() {
        super.onStart();
        unityPlayer.start();
    }

    @Override // android.app.Activity
    protected void onStop() {
        super.onStop();
        unityPlayer.stop();
    }

    @Override // android.app.Activity
    public void onLowMemory() {
        super.onLowMemory();
        unityPlayer.lowMemory();
    }

    @Override // android.content.ComponentCallbacks2
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // 15 is ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL; other trim levels are not
        // forwarded to Unity.
        if (level == 15) {
            unityPlayer.lowMemory();
        }
    }

    @Override // android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        unityPlayer.configurationChanged(configuration);
    }

    @Override // android.app.Activity
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        unityPlayer.windowFocusChanged(hasFocus);
    }

    @Override // android.app.Activity
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Action 2 is KeyEvent.ACTION_MULTIPLE; those events go straight to Unity while the rest
        // take the normal path through onKeyDown and onKeyUp.
        if (event.getAction() == 2) {
            return unityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override // android.app.Activity, android.view.KeyEvent.Callback
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override // android.app.Activity, android.view.KeyEvent.Callback
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key 4 is KEYCODE_BACK, which closes the lesson with result 0.
        if (keyCode == 4) {
            finishUnityActivity(0);
        } else if (keyCode == 24) {
            // Keys 24 and 25 are volume up and down; they change the stream MediaPlayerHelper
            // plays on and show the system volume UI.
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(MediaPlayerHelper.getInstance().getAudioStreamType(), AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        } else if (keyCode == 25) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(MediaPlayerHelper.getInstance().getAudioStreamType(), AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
        // Every key-down, including back and the volume keys, is also passed to Unity.
        return unityPlayer.injectEvent(event);
    }

    @Override // android.app.Activity
    public boolean onTouchEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override // android.app.Activity
    public boolean onGenericMotionEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }

    /**
     * Attaches a Visualizer to audio session 0 and turns each waveform capture into a teacher
     * volume for Unity; captureSize holds Visualizer.getMaxCaptureRate and is passed as the
     * capture rate, with waveform capture on and FFT capture off.
     */
    private void createVisualizer() {
        int captureSize = Visualizer.getMaxCaptureRate();
        visualizer = new Visualizer(0);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override // android.media.audiofx.Visualizer.OnDataCaptureListener
            public void onWaveFormDataCapture(Visualizer visualizer1, byte[] waveform, int samplingRate) {
                // Only the first sample is read: adding 128 shifts the signed byte into 0..255 and
                // dividing by 256 gives 0..0.996, e.g. a sample of 0 becomes 128/256 = 0.5 and is
                // sent as "50".
                float volume = ((waveform[0] + 128) * 1.0f) / 256.0f;
                LogManager.d("vis", String.valueOf(volume));
                UnityPlayerActivity.this.GetTeacherVolume(String.valueOf((int) (volume * 100)));
            }

            @Override // android.media.audiofx.Visualizer.OnDataCaptureListener
            public void onFftDataCapture(Visualizer visualizer1, byte[] fft, int samplingRate) {

            }
        }, captureSize, true, false);
        visualizer.setEnabled(true);
    }

    /**
     * Does nothing when no visualizer exists; otherwise it disables and releases it and clears the
     * field so createVisualizer can build a new one.
     */
    private void destroyVisualizer() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }

    }

    /**
     * Posts the finish so it runs after the current callback returns; the result intent is the
     * current intent with user_course_id added.
     */
    public void finishUnityActivity(int result) {
        UnityPlayerActivity activity = this;
        // new Handler() binds to the calling thread's Looper, so the calling thread must have one.
        new Handler().post(() -> {
            Intent intent = activity.getIntent();
            intent.putExtra(RESULT_USER_COURSE_ID, userCourseId);
            activity.setResult(result, intent);
            activity.finish();
        });
    }


    /**
     * Sends Unity a constant teacher volume of "60" every 100 ms for duration milliseconds,
     * stopping early once the activity is finishing.
     */
    private void fakeTeacherVolume(int duration) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                // i counts elapsed time in 100 ms steps; duration 1000 runs for i = 0, 100, ...,
                // 900, ten sends, and duration 0 sends nothing.
                while (i < duration && !isFinishing()) {
                    GetTeacherVolume("60");
                    i += 100;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and leaves the loop so the worker thread can
                        // stop or move on to the next queued task.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Checks the face SDK license and creates the human-action handle from a model in the app
     * assets; both results are only logged.
     */
    private void initHumanAction() {

        Log.i(TAG, "onCreate: hasLicense = " + STLicenseUtils.checkLicense(this));

        int result = mSTMobileHumanActionNative.createInstanceFromAssetFile("M_SenseME_Face_Video_5.3.3.model",
                mHumanActionCreateConfig, getApplicationContext().getAssets());
        LogUtils.i(TAG, "create human action handle result: %d", result);
    }

}
