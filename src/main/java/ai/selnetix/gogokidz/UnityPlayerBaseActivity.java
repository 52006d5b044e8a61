/*
 * Hosts the Unity engine inside an Android activity and carries calls both ways between the engine
 * and native code. Unity calls the public methods marked UnityCallAndroid to start speech
 * evaluations, play audio, make HTTP requests, record lesson events and end or switch courses;
 * native code answers through the methods marked AndroidCallUnity, each of which sends a message
 * to the "ApplicationManager" object. onCreate reads the lesson from the intent, checks it and
 * creates the LessonRecorder, and that state is shared by all later callbacks; Unity's InitApp
 * then starts the course. Network subscriptions go into one CompositeDisposable, which exit()
 * disposes before it ends the process.
 */
package ai.selnetix.gogokidz;

import app.unity.callbacks.ConfigSignalConsumer;
import app.unity.callbacks.ConfigSignalErrorConsumer;
import app.unity.callbacks.ConfigSignalFilter;
import app.unity.callbacks.FinishUnityActivityRunnable;
import app.unity.callbacks.GetRequestErrorConsumer;
import app.unity.callbacks.GetRequestSuccessConsumer;
import app.unity.callbacks.LessonAssetDownloadFunction;
import app.unity.callbacks.LessonAssetResultFunction;
import app.unity.callbacks.LessonJsonFunction;
import app.unity.callbacks.LessonUrlFunction;
import app.unity.callbacks.NextCourseDownloadFunction;
import app.unity.callbacks.NextCourseErrorConsumer;
import app.unity.callbacks.NextCourseResultConsumer;
import app.unity.callbacks.NextCourseStartFunction;
import app.unity.callbacks.PlayAudioListener;
import app.unity.callbacks.PostRequestErrorConsumer;
import app.unity.callbacks.PostRequestSuccessConsumer;
import app.unity.callbacks.UploadRecordErrorConsumer;
import app.unity.callbacks.UploadRecordSuccessConsumer;
import app.unity.callbacks.UserJsonFunction;
import app.unity.callbacks.VideoGenerateFunction;
import app.unity.callbacks.VideoImagesUploadFunction;
import app.unity.callbacks.VideoUploadErrorConsumer;
import app.unity.callbacks.VideoUploadFilter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.fenratia.gkid.audio.ChoiceListener;
import com.fenratia.gkid.audio.ChoiceRequest;
import com.fenratia.gkid.audio.ChoiceResult;
import com.fenratia.gkid.audio.EvalListener;
import com.fenratia.gkid.audio.EvalRequest;
import com.fenratia.gkid.audio.EvalResult;
import com.fenratia.gkid.audio.GkidEval;
import com.fenratia.gkid.audio.HeadsetPlugReceiver;
import com.fenratia.gkid.audio.MediaPlayerHelper;
import com.fenratia.gkid.audio.SoundPoolHelper;
import com.fenratia.gkid.audio.RecordListener;
import com.fenratia.gkid.audio.VadRecordHelper;
import com.fenratia.gkid.audio.VoiceUploadInterface;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.ScreenShotReq;
import com.fenratia.gkid.network.presign.PresignVideoUrlReq;
import com.fenratia.gkid.network.user.LessonModule;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.ui.base.BaseEvent;
import com.fenratia.gkid.ui.unity.Event;
import com.fenratia.gkid.ui.unity.LessonRecorder;
import com.fenratia.gkid.utils.AppHelper;
import com.fenratia.gkid.utils.BuildConfigHelper;
import com.fenratia.gkid.network.user.Config;
import com.fenratia.gkid.utils.CourseNetworkHelper;
import com.fenratia.gkid.utils.CourseRecordHelper;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.FileUtils;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.UnityUriUtils;
import com.fenratia.gkid.utils.UploadInfoHelper;
import com.fenratia.gkid.utils.WindowUtil;
import com.fenratia.gkid.utils.eventtrack.EvalEvent;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

/**
 * Unity播放器
 */
public class UnityPlayerBaseActivity extends Activity {
    private static final String TAG = "UnityPlayerActivity";

    /**
     * Created in onCreate before the lesson check, so it is set even when the activity finishes
     * early; every lifecycle, key and touch override forwards to it.
     */
    public UnityPlayer unityPlayer;
    /**
     * Tracking context for this screen: built fresh from the intent's origin extras, or restored
     * from the saved state. startActivity passes its current id on to the next screen.
     */
    public BaseEvent baseEvent;

    public static final String RESULT_USER_COURSE_ID = "user_course_id";
    public static final String RESULT_USER_COURSE_TYPE = "user_course_type";

    /**
     * Registered in onResume and unregistered in onPause; it stays null when onCreate bails out
     * early, which is why both callbacks check for null.
     */
    public HeadsetPlugReceiver headsetPlugReceiver;
    /**
     * Holds every subscription passed to addDisposable; exit() disposes them all at once.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set by readIntentExtras and replaced by startNextCourse. Many methods dereference it without
     * a check, so in course mode hasMissingLessonInfo makes sure it is non-null before anything
     * else runs.
     */
    public LessonModule.Module currentModule;   // 当前模块
    /**
     * These two fields describe the following course for Unity. StartCourse sends them once and
     * then clears them, and downloadCourse clears them when no undone course follows.
     */
    public String nextCourseUrl;
    public String userInfoJson;
    public boolean haveNextCourse = false;
    public String scheduleId;
    public String childId;
    /**
     * For a reading-word lesson, holds the id of the first sibling video or song module, whose
     * video is prefetched on the first ModuleStart event; null otherwise.
     */
    public String pendingUserCourseId;
    /**
     * Makes the prefetch run at most once per activity instance. It is set before the request is
     * made, so a failed request is not retried.
     */
    public boolean moduleStarted = false;
    public Visualizer visualizer;
    /**
     * Id that FileDownloader returned for the video prefetch; it stays 0 until a download actually
     * starts.
     */
    public int downloadId = 0;
    /**
     * A single worker thread, so the loops that fakeTeacherVolume submits run one after another: a
     * second PlayAudio's loop waits until the first one ends.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Collects this course's events. It is replaced by createLessonRecorder and by a successful
     * ResumeCourse(1), and is read by evaluations, CourseEnd and reports.
     */
    public LessonRecorder lessonRecorder;
    /**
     * Storage key of the prefetched video. It is written inside the RecordUnityEvent chain on an
     * io thread and read later by that chain's download consumer.
     */
    private String videoKey;


    public static String getVideoKey(UnityPlayerBaseActivity activity) {
        return activity.videoKey;
    }

    /**
     * Attaches to audio session 0 at the highest capture rate the device allows, with waveform
     * capture on and FFT capture off. Each waveform callback reports a level taken from the first
     * sample only.
     */
    private void createVisualizer() {
        int scale = Visualizer.getMaxCaptureRate();
        visualizer = new Visualizer(0);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {

            @Override
            public void onWaveFormDataCapture(Visualizer visualizer,
                                              byte[] bytes, int samplingRate) {
                // The signed byte is shifted into the range 0 to 255 and then scaled by /256 and
                // ×100. For example, -128 gives 0 and "0", 0 gives 128 and "50", and 127 gives 255
                // and "99".
                int rdata = 128 + (int) bytes[0];
                float y = rdata / 256F;
                LogUtil.d("vis:", String.valueOf(y));
                GetTeacherVolume("" + (int) (y * 100));
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            }

        }, scale, true, false);
        visualizer.setEnabled(true);
    }

    /**
     * The null check and the reset to null mean a second call does nothing.
     */
    private void destroyVisualizer() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
    }

    // download this course's asset and prepare next course
    private Observable<String> downloadCourse(LessonModule module, final String user_course_id) {
        // The request for this module's asset is only assembled here; nothing runs until the
        // caller subscribes. In contrast, the next-course fields are cleared right away, while the
        // chain is being built, whenever no undone course follows this one.
        LessonModule.Module module1 = module.getModuleFromId(user_course_id);
        Observable<String> ret = NetworkApi.getInstance().getLessonAsset(module1.getUrl())
                .flatMap(new LessonAssetDownloadFunction(this))
                .map(new LessonAssetResultFunction(this, module1));
        LessonModule.Module next = module.haveNextUndoneCourse(module1.getUser_course_id());
        if (next != null) {
            // When an undone course follows, its download is chained after this one's.
            // NextCourseDownloadFunction receives the activity and can therefore set the
            // next-course fields that StartCourse later sends.
            return ret.flatMap(new NextCourseDownloadFunction(this, next));
        } else {
            haveNextCourse = false;
            nextCourseUrl = null;
        }
        return ret;
    }

    // 播放老师声音值
    private void fakeTeacherVolume(final int durationMills) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                int soFar = 0;
                while (soFar < durationMills && !UnityPlayerBaseActivity.this.isFinishing()) {
                    int volume = 60;
                    GetTeacherVolume("" + volume);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                    soFar += 100;
                }
            }
        });
    }

    // get json string of course information, used for unity
    public static Observable<String> buildUserJson(final Context context, final LessonModule lessonModule, final String faceSamplingInterval) {
        final LoginRsp user = NetworkApi.getInstance().loadLoginRsp();
        return Observable.just("").map(new UserJsonFunction(context, user, lessonModule));
    }

    /**
     * The order matters: currentModule is switched first, so the new recorder and the URL both
     * belong to the new course, and the previous course's recorder is never reused.
     */
    private void startNextCourse(LessonModule.Module next) {
        LogUtil.i(TAG, "startNextCourse() called with: Next courseType = [" + next.getCourse_type() + "], haveNextCourseFlag = [" + haveNextCourse + "]");
        currentModule = next;
        createLessonRecorder();
        StartCourse(getCurrentCourseUrl());
    }

    @AndroidCallUnity
    public void AsrReturn(String arg) {
        LogUtil.d(TAG, "AsrReturn() called with: arg = [" + arg + "]");
        UnityPlayer.UnitySendMessage("ApplicationManager", "AsrReturn", arg);
    }

    @UnityCallAndroid
    public void CheckFacePresent() {
        LogUtil.i(TAG, "CheckFacePresent");
    }

    @UnityCallAndroid
    public void CourseEnd(int result) {
        LogUtil.i(TAG, "CourseEnd() called with: code = [" + result + "]");
        if (result == 0) {
            lessonRecorder.quitLesson();
            lessonRecorder.saveRecord();
            LogUtil.i(TAG, "Upload Record：" + new Gson().toJson(lessonRecorder.getLesson()));
            CourseNetworkHelper.save(this, currentModule.getUser_course_id(), lessonRecorder);
            Observable<ResponseBody> observable;
            // Only this course type uses the separate quiz upload endpoint; every other type goes
            // through uploadRecord.
            if ("reading-quiz-v2".equals(currentModule.getCourse_type())) {
                observable = NetworkApi.getInstance().uploadWeekendQuizRecord(lessonRecorder.getLesson());
            } else {
                observable = NetworkApi.getInstance().uploadRecord(lessonRecorder.getLesson());
            }
            addDisposable(observable.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new UploadRecordSuccessConsumer(this), new UploadRecordErrorConsumer(this)));
        } else if (result == 1) {
            lessonRecorder.saveRecord();
            CourseNetworkHelper.save(this, currentModule.getUser_course_id(), lessonRecorder);
            LogUtil.i(TAG, "Upload Record：" + new Gson().toJson(lessonRecorder.getLesson()));
        }
    }

    @UnityCallAndroid
    public void DecodeBias(String biasArray, String filename, final String right_answer) {
        LogUtil.i(TAG, String.format("DecodeBias biasText(%s) fileName(%s) target(%s)",
                biasArray, filename, right_answer));
        // evalUuid and evalMode are shared with StopRecord and ForceVadStop, so their end events
        // pair with the begin event of the most recent evaluation; each new start overwrites both.
        evalUuid = UUID.randomUUID().toString().toUpperCase();
        evalMode = 7;
        EventTrackHelper.getInstance().addResult(EventTrackHelper.EventId.Eval.name(),
                new EvalEvent().setStage("begin").setMode(evalMode).setUuid(evalUuid));
        FileUtils.checkDirectory(filename);
        List<String> biasList = Arrays.asList(biasArray.split(","));
        int index = biasList.indexOf(right_answer);
        if (index < 0) {
            LogUtil.e(TAG, String.format("DecodeBias: can't find %s in %s", right_answer, biasArray));
            index = 0;
        }
        GkidEval.getInstance().startChoice(new ChoiceRequest(VoiceUploadInterface.EvalType.bias, biasList,
                index, filename, lessonRecorder.getCurrentSessionId(), 0, getVoiceMinMills(),
                0, true, 2000, evalUuid, choiceListener));
        lessonRecorder.openMouth();
    }

    @UnityCallAndroid
    public void DecodeCmd(String arrCmd, String strAudioFIlePath) {
        LogUtil.i(TAG, String.format("DecodeCmd cmdText(%s) fileName(%s)", arrCmd, strAudioFIlePath));
    }

    @AndroidCallUnity
    public void DidDetectedSpeechStarted(String arg) {
        LogUtil.i(TAG, "DidDetectedSpeechStarted()");
        UnityPlayer.UnitySendMessage("ApplicationManager", "DidDetectedSpeechStarted", arg);
    }


    @AndroidCallUnity
    public void DidStartRecording(String arg) {
        LogUtil.i(TAG, "DidStartRecording()");
        UnityPlayer.UnitySendMessage("ApplicationManager", "DidStartRecording", arg);
    }

    @AndroidCallUnity
    public void DidStopRecording(String arg) {
        LogUtil.i(TAG, "DidStopRecording()");
        UnityPlayer.UnitySendMessage("ApplicationManager", "DidStopRecording", arg);
    }

    @UnityCallAndroid
    public void Eval(String text,
                     String filename,
                     int type,
                     String alternative_ref_texts) {
        LogUtil.d(TAG, "Eval() called with: evalText = [" + text
                + "], fileName = [" + filename + "], isCorrection = ["
                + type + "], keywords = [" + alternative_ref_texts + "]");
        evalBase(VoiceUploadInterface.EvalType.eval, text, filename, type, alternative_ref_texts, null);
    }

    @UnityCallAndroid
    public void EvalNoVadStart(String text, String filename) {
        LogUtil.i(TAG, String.format("EvalNoVadStart evalText(%s) fileName(%s)",
                text, filename));
        evalUuid = UUID.randomUUID().toString().toUpperCase();
        evalMode = 6;
        EventTrackHelper.getInstance().addResult(EventTrackHelper.EventId.Eval.name(),
                new EvalEvent().setStage("begin").setUuid(evalUuid).setMode(evalMode));
        filename = FileUtils.getFilesPath(this, "CourseRecord", filename);
        FileUtils.checkDirectory(filename);
        wavFilename = filename;
        GkidEval.getInstance().startEval(new EvalRequest(
                VoiceUploadInterface.EvalType.eval, text, filename,
                lessonRecorder.getCurrentSessionId(), 0, getVoiceMinMills(),
                0, false, 0, evalUuid, false,
                null, null, evalListener));
        lessonRecorder.openMouth();
    }

    @AndroidCallUnity
    public void EvalReturn(String result) {
        LogUtil.i(TAG, "EvalReturn()");
        UnityPlayer.UnitySendMessage("ApplicationManager", "EvalReturn", result);
    }

    @UnityCallAndroid
    public void Eval_phoneme_iOS(String evalText,
                                 String fileName,
                                 int isCorrection,
                                 String keywords,
                                 String ref_phoneme) {
        LogUtil.d(TAG, "Eval_phoneme_iOS() called with: evalText = [" + evalText
                + "], fileName = [" + fileName + "], isCorrection = ["
                + isCorrection + "], keywords = [" + keywords
                + "], phoneme = [" + ref_phoneme + "]");
        // isCorrection is passed through unchanged; evalBase sends only whether it equals 2.
        int intFlag = isCorrection;
        evalBase(VoiceUploadInterface.EvalType.evalPhoneme, evalText, fileName, intFlag, keywords, ref_phoneme);
    }

    @UnityCallAndroid
    public void EventTrack(String eventId, String json) {
        LogUtil.d(TAG, "EventTrack, eventid:" + eventId + ", json:" + json);
        Map<String, String> map = new Gson().fromJson(json, Map.class);
        ArrayList list = eventTrackArrays.get(eventId);
        if (list == null) {
            list = new ArrayList();
            eventTrackArrays.put(eventId, list);
        }
        list.add(map);
    }

    /**
     * Buffer of Unity events, keyed by event id, that ExitCourse uploads.
     */
    private HashMap<String, ArrayList> eventTrackArrays = new HashMap<>();

    @AndroidCallUnity
    public void ExitApp(String arg) {
        LogUtil.i(TAG, "ExitApp() called with: code = [" + arg + "]");
        UnityPlayer.UnitySendMessage("ApplicationManager", "ExitApp", arg);
    }

    @UnityCallAndroid
    public void ExitCourse() {
        LogUtil.i(TAG, "ExitCourse()");
        try {
            for (String eventType : eventTrackArrays.keySet()) {
                ArrayList list = eventTrackArrays.get(eventType);
                HashMap<String, Object> arrayHashMap = new HashMap<>();
                arrayHashMap.put("schedule_id", scheduleId);
                arrayHashMap.put("course_type", currentModule.getCourse_type());
                arrayHashMap.put("user_course_id", currentModule.getUser_course_id());
                arrayHashMap.put("events", list);
                arrayHashMap.put("current", "UnityPlayerActivity");
                arrayHashMap.put("from", "");
                arrayHashMap.put("current_id", UUID.randomUUID().toString().toLowerCase());
                arrayHashMap.put("from_id", UUID.randomUUID().toString().toLowerCase());
                LogUtil.d(TAG, new Gson().toJson(arrayHashMap));
                // unity的事件使用同步接口上传
                EventTrackHelper.getInstance().addSync(EventTrackHelper.EventType.UnityLearningData.name(), eventType, arrayHashMap);
            }
        } catch (Exception ignored) {

        }
    }

    @AndroidCallUnity
    public void FaceDetected(String arg) {
        LogUtil.i(TAG, "FaceDetected()");
    }

    @UnityCallAndroid
    public void ForceVadStart() {
        VadRecordHelper.getInstance().forceStartVad();
        LogUtil.i(TAG, "ForceVadStart");
    }

    @UnityCallAndroid
    public void ForceVadStop() {
        LogUtil.i(TAG, "ForceVadStop");
        EventTrackHelper.getInstance().addResult(EventTrackHelper.EventId.Eval.name(),
                new EvalEvent().setStage("end_by_client").setUuid(evalUuid)
                        .setMode(evalMode).setCause("unity ForceVadStop"));
        GkidEval.getInstance().stopEval();
    }

    @AndroidCallUnity
    public void GetBrightness(String arg) {
        LogUtil.i(TAG, "GetBrightness()");
    }

    @AndroidCallUnity
    public void GetCamera(String arg) {
        LogUtil.i(TAG, "GetCamera()");
    }

    @AndroidCallUnity
    public void GetEngagementResult(String arg) {
        LogUtil.i(TAG, "GetEngagementResult()");
    }

    @AndroidCallUnity
    public void GetFaceCount(String arg) {
        LogUtil.i(TAG, "GetFaceCount()");
    }

    @AndroidCallUnity
    public void GetFaceDistice(String arg) {
        LogUtil.i(TAG, "GetFaceDistice()");
    }

    @AndroidCallUnity
    public void GetNoiseSize(String arg) {
        LogUtil.i(TAG, "GetNoiseSize()");
    }

    @AndroidCallUnity
    public void GetPointsArray(String arg) {
        LogUtil.i(TAG, "GetPointsArray()");
    }

    @AndroidCallUnity
    public void GetReadVolume(String arg) {
        UnityPlayer.UnitySendMessage("ApplicationManager", "GetReadVolume", arg);
    }

    @UnityCallAndroid
    public void GetRequest(String url, String parameters, String uuid) {
        LogUtil.d(TAG, "GetRequest() called with: api = [" + url + "], params = [" + parameters + "], uuid = [" + uuid + "]");
        Disposable disposable = NetworkApi.getInstance().get(url)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new GetRequestSuccessConsumer(this, url, uuid),
                        new GetRequestErrorConsumer(this, url, uuid));
        addDisposable(disposable);
    }


    @AndroidCallUnity
    public void GetTeacherVolume(String arg) {
        UnityPlayer.UnitySendMessage("ApplicationManager", "GetTeacherVolume", arg);
    }

    @UnityCallAndroid
    public void InitApp() {
        LogUtil.i(TAG, "InitApp");
        StartCourse(getLaunchArgs());
    }

    @UnityCallAndroid
    public void InitSTSDK(int arg) {
        LogUtil.i(TAG, String.format("InitSTSDK type(%d)", arg));
    }

    @AndroidCallUnity
    public void LessonRecordUploaded(String arg) {
        LogUtil.i(TAG, "LessonRecordUploaded() called with: json = [" + arg + "]");
        UnityPlayer.UnitySendMessage("ApplicationManager", "LessonRecordUploaded", arg);
    }

    @AndroidCallUnity
    public void NetworkStatusChange(boolean available) {
        LogUtil.i(TAG, "NetworkStatusChange()");
        UnityPlayer.UnitySendMessage("ApplicationManager", "NetworkStatusChange", available ? "1" : "0");
    }

    @UnityCallAndroid
    public void PauseAudio() {
        LogUtil.i(TAG, "PauseAudio");
        MediaPlayerHelper.getInstance().pause();
    }

    @UnityCallAndroid
    public void PetInfoUpdate(String arg) {
        LogUtil.i(TAG, "PetInfoUpdate");
    }

    @UnityCallAndroid
    public void PlayAudio(String fileName) {
        LogUtil.d(TAG, "PlayAudio() called with: fileName = [" + fileName + "]");
        MediaPlayerHelper.getInstance().playFile(this, fileName, new PlayAudioListener(fileName));
        fakeTeacherVolume(1000);
    }

    @UnityCallAndroid
    public void PostRequest(String url, String parameters, String uuid) {
        LogUtil.d(TAG, "PostRequest() called with: api = [" + url + "], params = [" + parameters + "], uuid = [" + uuid + "]");
        Disposable disposable = NetworkApi.getInstance().post(url, parameters)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PostRequestSuccessConsumer(this, url, uuid),
                        new PostRequestErrorConsumer(this, url, uuid));
        addDisposable(disposable);
    }

    @UnityCallAndroid
    public void RecordUnityEvent(int id, String str) {
        if (id != 20 && id != 19 && id != 14) {
            LogUtil.i(TAG, "RecordUnityEvent() called with: eventId = [" + id + "], eventChar = [" + str + "]");
            lessonRecorder.process(Event.of(id), str);
        }
        if (id == Event.ModuleStart.ordinal()) {
            LogUtil.i(TAG, "RecordUnityEvent ModuleStart");
            // 对于单词列表，当开始学习单词时，下载视频文件
            if (!TextUtils.isEmpty(pendingUserCourseId) && !moduleStarted) {
                moduleStarted = true;
                // The chain fetches the sibling lesson's URL, then its JSON, then reads the
                // "video" object, asks for a presigned URL for the chosen key, and downloads the
                // file on a computation thread.
                Disposable disposable = NetworkApi.getInstance().getLessonUrl(pendingUserCourseId)
                        .subscribeOn(Schedulers.io())
                        .flatMap(LessonUrlFunction.INSTANCE)
                        .flatMap(new LessonJsonFunction(this))
                        .flatMap(json -> {
                            JsonElement jsonElement = new JsonParser().parse(json);
                            JsonObject videoJson = jsonElement.getAsJsonObject().get("video").getAsJsonObject();
                            // When "qhd_key" is missing, get returns null and getAsString throws;
                            // the exception is caught, and since the prefetch runs once, videoKey
                            // is still null and the "key" fallback below is used. An empty qhd_key
                            // also falls back.
                            try {
                                videoKey = videoJson.get("qhd_key").getAsString();
                            } catch (Exception e) {
                                LogUtil.e(TAG, e);
                            }
                            if (TextUtils.isEmpty(videoKey)) {
                                videoKey = videoJson.get("key").getAsString();
                            }
                            // One item is requested: the video's bucket and key with method PUT
                            // and content type application/octet-stream.
                            PresignVideoUrlReq.ItemsBean itemsBean = new PresignVideoUrlReq.ItemsBean();
                            itemsBean.setBucket(videoJson.get("bucket").getAsString());
                            itemsBean.setContenttype("application/octet-stream");
                            itemsBean.setHttp_method("PUT");
                            itemsBean.setFilename(videoKey);
                            PresignVideoUrlReq presignVideoUrlReq = new PresignVideoUrlReq();
                            List<PresignVideoUrlReq.ItemsBean> items = new ArrayList<>(1);
                            items.add(itemsBean);
                            presignVideoUrlReq.setItems(items);
                            return NetworkApi.getInstance().presignVideoUrls(presignVideoUrlReq);
                        }).map(responseBody -> new JsonParser().parse(responseBody.string())
                                .getAsJsonArray().get(0).getAsJsonObject().get(videoKey).getAsString())
                        .observeOn(Schedulers.computation())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String url) throws Exception {
                                LogUtil.i("FileDownloader", "get video lesson success " + url);
                                // The cache file name joins the last folder and the file name of
                                // the key. For example, "a/b/c.mp4" gives "c.mp4" and "a/b", then
                                // "b", and finally "b___c.mp4".
                                String tempSubKey = videoKey.substring(videoKey.lastIndexOf('/') + 1);
                                String tempParentKey = videoKey.substring(0, videoKey.lastIndexOf('/'));
                                tempParentKey = tempParentKey.substring(tempParentKey.lastIndexOf('/') + 1);
                                String key = tempParentKey + "___" + tempSubKey;
                                String targetPath = FileUtils.getCachePath(getApplicationContext(), key);
                                // Only the presence of the file is checked, so any file already at
                                // that path stops the download.
                                if (FileUtils.fileIsExist(targetPath)) {
                                    LogUtil.d("FileDownloader", "filePath = [" + targetPath + "] already exist");
                                    return;
                                }
                                // setPath with false treats targetPath as the file itself, not as
                                // a folder. Progress is reported up to 100 times, and the speed is
                                // updated at most every 200 ms, all through downloadListener.
                                downloadId = FileDownloader.getImpl().create(url)
                                        .setPath(targetPath, false)
                                        .setCallbackProgressTimes(100)
                                        .setMinIntervalUpdateSpeed(200)
                                        .setListener(downloadListener)
                                        .start();
                                LogUtil.d("FileDownloader", "video download started id = " + downloadId);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtil.i(TAG, "get video lesson failed " + throwable.getMessage());
                            }
                        });
                addDisposable(disposable);
            }
        }
    }

    @UnityCallAndroid
    public void ReportError(String arg) {
        LogUtil.d("Unity", "ReportError() return " + arg);
    }

    @AndroidCallUnity
    public void ResponseRequest(String api, String uuid, String response, boolean success) {
        LogUtil.d(TAG, "ResponseRequest() called with: api = [" + api + "], uuid = [" + uuid + "], result = [" + response + "]");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("api", api);
        jsonObject.addProperty("uuid", uuid);
        jsonObject.addProperty("response", TextUtils.isEmpty(response) ? "" : response);
        jsonObject.addProperty("success", success);
        UnityPlayer.UnitySendMessage("ApplicationManager", "ResponseRequest", jsonObject.toString());
    }

    @UnityCallAndroid
    public void ResumeAudio() {
        LogUtil.i(TAG, "ResumeAudio");
        MediaPlayerHelper.getInstance().resume();
    }

    /**
     * 0 discards the saved record and replies "0". 1 restores the saved record into a new recorder
     * and replies "1"; if none is found, it clears the course_record entry and replies "-1". Any
     * other action sends no reply to Unity.
     */
    @UnityCallAndroid
    public void ResumeCourse(int action) {
        LogUtil.i(TAG, "ResumeCourse() called with: code = [" + action + "]");
        String result;
        if (action == 0) {
            CourseRecordHelper.remove(this, currentModule.getUser_course_id());
            result = "0";
            resumeCourseFinish(result);
        } else if (action == 1) {
            LessonRecorder lesson = CourseRecordHelper.get(this, currentModule.getUser_course_id());
            if (lesson == null) {
                LogUtil.i(TAG, "Restore recorder failure");
                result = "-1";
                CourseRecordHelper.remove(this, currentModule.getUser_course_id());
                resumeCourseFinish(result);
            } else {
                LogUtil.i(TAG, "Restore recorder success");
                result = "1";
                // From here on, events and CourseEnd write into the restored record instead of the
                // fresh one created in onCreate.
                lessonRecorder = lesson;
                resumeCourseFinish(result);
            }
        }
    }

    @UnityCallAndroid
    public void SendQuizReport(String imgUrl,
                               String question,
                               String wrongAnswer,
                               int wrongAnswerType,
                               String rightAnswer) {
        ScreenShotReq req = new ScreenShotReq();
        req.setLocalImage(imgUrl);
        req.setIdx(wrongAnswerType);
        req.setSchedule_id(scheduleId);
        req.setUser_course_id(currentModule.getUser_course_id());
        try {
            req.setSession_id(lessonRecorder.getCurrentSessionId());
            req.setRecord_id(lessonRecorder.getLesson().getRecordId());
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        req.setText(question);
        req.setUser_answer(wrongAnswer);
        UploadInfoHelper.getInstance().add(this.getApplicationContext(), req);
    }

    @UnityCallAndroid
    public void SendUserInfo() {
        LogUtil.i(TAG, "SendUserInfo");
        SendUserJsonInfo(userInfoJson);
    }

    @AndroidCallUnity
    public void SendUserJsonInfo(String json) {
        LogUtil.i(TAG, "SendUserJsonInfo()");
        UnityPlayer.UnitySendMessage("ApplicationManager", "SendUserJsonInfo", json);
    }

    @UnityCallAndroid
    public void SessionEnd() {
        LogUtil.i(TAG, "SessionEnd");
    }

    @UnityCallAndroid
    public void SessionStart() {
        LogUtil.i(TAG, "SessionStart");
    }


    @AndroidCallUnity
    public void SetEchoCancelling(String value) {
        LogUtil.d(TAG, "SetEchoCancelling() called with: arg = [" + value + "]");
        UnityPlayer.UnitySendMessage("ApplicationManager", "SetEchoCancelling", value);
    }


    @AndroidCallUnity
    public void SetIsFaceDetected(String arg) {
        LogUtil.i(TAG, "SetIsFaceDetected()");
    }

    @AndroidCallUnity
    public void ShakeDetected(String arg) {
        LogUtil.i(TAG, "ShakeDetected()");
    }

    @AndroidCallUnity
    public void ShakeRecovered(String arg) {
        LogUtil.i(TAG, "ShakeRecovered()");
    }

    @AndroidCallUnity
    public void SkipLetterVideo(String arg) {
        LogUtil.d(TAG, "SkipLetterVideo() called with: arg = [" + arg + "]");
        UnityPlayer.UnitySendMessage("ApplicationManager", "SkipLetterVideo", arg);
    }

    @AndroidCallUnity
    public void StartCourse(String url) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("url", url);
        jsonObject.addProperty("isBoring", false);
        jsonObject.addProperty("haveNext", haveNextCourse);
        jsonObject.addProperty("nextUrl", nextCourseUrl);
        String string = jsonObject.toString();
        LogUtil.i(TAG, "StartCourse() called with: json = [" + string + "]");
        UnityPlayer.UnitySendMessage("ApplicationManager",
                "StartCourse",
                string);
        haveNextCourse = false;
        nextCourseUrl = null;
    }


    @AndroidCallUnity
    public void StartGillyHome(String arg) {
        LogUtil.i(TAG, "StartGillyHome()");
    }

    @UnityCallAndroid
    public void StartRecordingBoard() {
        LogUtil.i(TAG, "StartRecordingBoard");
    }


    @UnityCallAndroid
    public void StopAudio() {
        MediaPlayerHelper.getInstance().stop();
    }

    @UnityCallAndroid
    public void StopRecord() {
        LogUtil.i(TAG, "StopRecord");
        EventTrackHelper.getInstance().addResult(EventTrackHelper.EventId.Eval.name(),
                new EvalEvent().setStage("end_by_client").setUuid(evalUuid)
                        .setMode(evalMode).setCause("unity StopRecord"));
        GkidEval.getInstance().stopEval();
    }

    @UnityCallAndroid
    public void StopRecordingBoard() {
        LogUtil.i(TAG, "StopRecordingBoard");
    }

    @UnityCallAndroid
    public void UnityLog(String logType) {
        LogUtil.d("Unity", logType);
    }

    @UnityCallAndroid
    public void UnityToNative(String action) {
        LogUtil.i(TAG, "UnityToNative() called with: code = [" + action + "]");
        int code = TextUtils.isEmpty(action) ? 0 : Integer.valueOf(action);
        String lessonCachePath = FileUtils.createCachePath(this, "lesson");
        LogUtil.i(TAG, "UnityToNative() Clear Cache " + FileUtils.deleteDirectory(lessonCachePath));
        finishUnityActivity(code);
    }

    @UnityCallAndroid
    public void UploadCaptureZip(String path) {
        LogUtil.i(TAG, String.format("UploadCaptureZip fileName(%s)", path));
    }

    @UnityCallAndroid
    public void UploadCaptures(String path) {
    }

    @UnityCallAndroid
    public void VideoGenerate(String imageDir,
                              String imageKey,
                              String imageUrl,
                              String text,
                              float speed,
                              String sensitiveText) {
        LogUtil.d("VideoProcessingUtil:",
                "VideoGenerate() called with: dirPath = [" + imageDir
                        + "], pageUUID = [" + imageKey + "], "
                        + "imageUrl = [" + imageUrl + "], "
                        + "text = [" + text + "]"
        );
        LogUtil.d("VideoProcessingUtil:", "session_id: " + lessonRecorder.getCurrentSessionId());
        String sessionId = lessonRecorder.getCurrentSessionId();

        // Both counters are guarded by the activity's lock, because the success count changes on
        // an Rx thread while this runs on the caller's thread.
        synchronized (this) {
            totalUploadVideos++;
        }
        Long requestId = new Random().nextLong();
        NetworkApi.startRequest(requestId, "SingleUploadVideoStatistic", "PUT", "");
        String uuid = UUID.randomUUID().toString();
        HashMap<String, Object> eventArgs = new HashMap<>();
        eventArgs.put("uuid", uuid);
        eventArgs.put("stage", "begin");
        EventTrackHelper.getInstance().addResult(EventTrackHelper.EventId.VideoUpload.name(), eventArgs);
        // The error consumer ends the statistics request as failed and does not touch
        // successUploadVideos, so exit() then sees the totals differ.
        Disposable disposable = Observable.timer(1000, TimeUnit.MILLISECONDS, Schedulers.io())
                .flatMap(new VideoImagesUploadFunction(this, sessionId, imageDir))
                .filter(new VideoUploadFilter(eventArgs, requestId))
                .flatMap(new VideoGenerateFunction(this, sessionId, imageKey, text, imageUrl, speed, sensitiveText, uuid))
                .subscribe(responseBody -> {
                    eventArgs.put("stage", "course_video_urls");
                    eventArgs.put("success", true);
                    EventTrackHelper.getInstance().addResult(EventTrackHelper.EventId.VideoUpload.name(), eventArgs);
                    LogUtil.d("VideoProcessingUtil", "upload done, result: " + responseBody.string());
                    NetworkApi.endRequestSuccess(requestId, "", "");
                    synchronized (UnityPlayerBaseActivity.this) {
                        successUploadVideos++;
                    }
                }, new VideoUploadErrorConsumer(requestId));
        addDisposable(disposable);
    }

    /**
     * exit() compares these two counters to decide whether the video statistics are reported as
     * success or failure.
     */
    private int totalUploadVideos = 0;
    private int successUploadVideos = 0;

    @AndroidCallUnity
    public void VideoProxyReturn(String arg) {
        LogUtil.d(TAG, "VideoProxyReturn() called with: arg = [" + arg + "]");
        UnityPlayer.UnitySendMessage("ApplicationManager", "VideoProxyReturn", arg);
    }

    @UnityCallAndroid
    public void VideoProxy(String arg) {
    }

    /**
     * The event passes through copy(baseEvent) before it reaches the tracker.
     */
    public void addEvent(String category, String action, BaseEvent event) {
        EventTrackHelper.getInstance().add(category, action, event.copy(baseEvent));
    }

    public void addShow(String eventId) {
        EventTrackHelper.getInstance().addShow(eventId, baseEvent);
    }

    /**
     * Accepts null, so callers can pass a subscribe result without checking it.
     */
    public void addDisposable(Disposable disposable) {
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    /**
     * What InitApp starts in the engine: the current course's address on a course screen.
     */
    public String getLaunchArgs() {
        return getCurrentCourseUrl();
    }

    /**
     * A course screen reads its lesson from the intent; a screen that is no course (Gilly's home)
     * returns false and sets its state in resetCourseState instead.
     */
    public boolean isCourseMode() {
        return true;
    }

    /**
     * The state of a screen that is no course: no module, schedule or child, an empty user JSON.
     */
    public void resetCourseState() {
        scheduleId = null;
        childId = null;
        currentModule = null;
        userInfoJson = null;
    }

    public String getCurrentCourseUrl() {
        return "file://" + FileUtils.getCachePath(this, "lesson") + "/" + currentModule.getUser_course_id() + UnityUriUtils.getModelSuffix(currentModule);
    }

    /**
     * Same format as getCurrentCourseUrl, but for any module; readIntentExtras uses it to build
     * the next course's URL.
     */
    public String getCourseUrl(LessonModule.Module courseModule_) {
        return "file://" + FileUtils.getCachePath(this, "lesson") + "/" + courseModule_.getUser_course_id() + UnityUriUtils.getModelSuffix(courseModule_);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return unityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Without a "lessonModule" extra, only userInfoJson is set, so hasMissingLessonInfo then
     * rejects the screen. The next-course flag comes from haveNextUndoneCourse, while the URL
     * comes from getNextCourse.
     */
    public void readIntentExtras() {
        Intent intent = getIntent();
        String userCourseId = intent.getStringExtra("userCourseId");
        Serializable serializableExtra = intent.getSerializableExtra("lessonModule");
        if (serializableExtra != null) {
            LessonModule lessonModule = (LessonModule) serializableExtra;
            scheduleId = lessonModule.getId();
            childId = lessonModule.getChild_id();
            currentModule = lessonModule.getModuleFromId(userCourseId);
            haveNextCourse = lessonModule.haveNextUndoneCourse(userCourseId) != null;
            if (haveNextCourse) {
                nextCourseUrl = getCourseUrl(lessonModule.getNextCourse(userCourseId));
            }
            pendingUserCourseId = null;
            // For a reading-word course, the first sub-module of type reading-video,
            // reading-video-v2 or reading-song (in any letter case) becomes the one whose video is
            // prefetched.
            if (currentModule != null && "reading-word".equalsIgnoreCase(currentModule.getCourse_type())) {
                for (LessonModule.Module module :
                        lessonModule.getSubs()) {
                    String course_type = module.getCourse_type();
                    if ("reading-video".equalsIgnoreCase(course_type)
                            || "reading-video-v2".equalsIgnoreCase(course_type)
                            || "reading-song".equalsIgnoreCase(course_type)) {
                        pendingUserCourseId = module.getUser_course_id();
                        break;
                    }
                }
            }
        }
        userInfoJson = intent.getStringExtra("userInfoJson");
    }

    /**
     * The order of steps: crash reporting is closed, the downloader unbinds if it is idle,
     * subscriptions are disposed, any evaluation is cancelled and the VAD listeners are removed.
     * Then one statistics request is sent: success with "3,3" when the counts match (0 and 0
     * counts as a match), otherwise a 499 failure such as "3,2". System.exit(0) ends the process,
     * so no later lifecycle callback is certain to run.
     */
    public void exit() {
        LogUtil.i(TAG, "exit()");
        CrashReport.closeNativeReport();
        CrashReport.closeBugly();
        FileDownloader.getImpl().unBindServiceIfIdle();
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
        GkidEval.getInstance().cancelEval();
        VadRecordHelper.getInstance().getListenerManager().clear();
        Long requestId = new Random().nextLong();
        NetworkApi.startRequest(requestId, "UploadVideoStatistic", "PUT", "");
        if (totalUploadVideos == successUploadVideos) {
            NetworkApi.endRequestSuccess(requestId, totalUploadVideos + "," + successUploadVideos, "");
        } else {
            NetworkApi.endRequestFail(requestId, "", 499, "", totalUploadVideos + "," + successUploadVideos);
        }
        System.exit(0);
    }

    public void createLessonRecorder() {
        // Needs currentModule to be set; scheduleId and childId are passed as they stand.
        lessonRecorder = new LessonRecorder(scheduleId, childId, currentModule.getUser_course_id(), currentModule.getCourse_type());
    }

    public void finishUnityActivity(final int code) {
        // A Handler created without a looper argument posts to the current thread's queue, so the
        // finish runs only after the current call, such as onCreate, has returned.
        new Handler().post(new FinishUnityActivityRunnable(UnityPlayerBaseActivity.this, code));
    }

    @UnityCallAndroid
    public String getAppVersion() {
        String ret = BuildConfigHelper.VERSION_NAME;
        LogUtil.i(TAG, "getAppVersion() called with: versionName = [" + ret + "]");
        return ret;
    }

    @UnityCallAndroid
    public String getCachePath() {
        String ret = FileUtils.getCacheDir(AppHelper.getInstance()).getAbsolutePath();
        LogUtil.i(TAG, "getCachePath() called with: path = [" + ret + "]");
        return ret;
    }

    @UnityCallAndroid
    public String getSystemVersion() {
        // The SDK level is returned as a string, for example "29".
        String ret = new StringBuilder().append(Build.VERSION.SDK_INT).toString();
        LogUtil.i(TAG, "getSystemVersion() called with: version = [" + ret + "]");
        return ret;
    }

    /**
     * Lets a mapping function start the course and still pass the URL on downstream.
     */
    public String startNextCourseAndReturn(LessonModule.Module next, String courseUrl) {
        startNextCourse(next);
        return courseUrl;
    }

    /**
     * Checks in order and logs the first missing item; empty strings count as missing, just like
     * null.
     */
    public boolean hasMissingLessonInfo() {
        if (currentModule == null) {
            LogUtil.e(TAG, "course is empty");
            return true;
        }
        if (TextUtils.isEmpty(scheduleId)) {
            LogUtil.e(TAG, "scheduleId of lesson is empty");
            return true;
        }
        if (TextUtils.isEmpty(childId)) {
            LogUtil.e(TAG, "childId of lesson is empty");
            return true;
        }
        if (TextUtils.isEmpty(userInfoJson)) {
            LogUtil.e(TAG, "userInfoJson is empty");
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        unityPlayer.configurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreate()");
        // Must come before the content view is set; the window rejects feature requests made after
        // that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        if (null == savedInstanceState) {
            String from = null;
            if (getIntent() != null) {
                from = getIntent().getStringExtra("from");
            }
            if (TextUtils.isEmpty(from)) {
                from = "";
            }
            String from_id = null;
            if (getIntent() != null) {
                from_id = getIntent().getStringExtra("from_id");
            }
            if (TextUtils.isEmpty(from_id)) {
                from_id = "";
            }
            baseEvent = new BaseEvent(this.getClass().getName(), UUID.randomUUID().toString().toUpperCase(), from, from_id);
        } else {
            String baseEventJson = savedInstanceState.getString("baseEventJson");
            if (!TextUtils.isEmpty(baseEventJson)) {
                try {
                    baseEvent = new Gson().fromJson(baseEventJson, BaseEvent.class);
                } catch (JsonSyntaxException e) {
                    LogUtil.e(TAG, e);
                }
            }
            if (null == baseEvent) {
                baseEvent = new BaseEvent(this.getClass().getName(), UUID.randomUUID().toString().toUpperCase(), "", "");
            }
        }
        unityPlayer = new UnityPlayer(this);
        setContentView(unityPlayer);
        unityPlayer.requestFocus();

        // When lesson data is missing, the early return skips the VAD listener, the config
        // subscription, the headset receiver and the recorder; the finish is posted and runs
        // afterwards.
        if (isCourseMode()) {
            readIntentExtras();
            if (hasMissingLessonInfo()) {
                finishUnityActivity(-1);
                return;
            }
        } else {
            resetCourseState();
        }

        // Added to a singleton's listener list; exit() clears that list.
        VadRecordHelper.getInstance().getListenerManager().add(vadListener);

        SoundPoolHelper.getInstance().reset();
        addDisposable(Config.configSignal.filter(ConfigSignalFilter.INSTANCE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ConfigSignalConsumer.INSTANCE,
                        ConfigSignalErrorConsumer.INSTANCE));
        headsetPlugReceiver = new HeadsetPlugReceiver(getApplicationContext(), true);
        LogUtil.logMusicVolumn(getApplicationContext(), TAG);
        HeadsetPlugReceiver.checkVolume(getApplicationContext());

        LogUtil.i(TAG, "Disk free space " + FileUtils.getAvailableSize(FileUtils.getCachePath(getApplicationContext(), "")));
        addShow(EventTrackHelper.EventId.Show.name());
        // Created last, once currentModule has been set by the intent or the reset.
        createLessonRecorder();
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            HeadsetPlugReceiver.setSpeaker(getApplicationContext());
            LogUtil.logMusicVolumn(getApplicationContext(), TAG);
            HeadsetPlugReceiver.checkVolume(getApplicationContext());
            return true;
        }
        if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            HeadsetPlugReceiver.setSpeaker(getApplicationContext());
            LogUtil.logMusicVolumn(getApplicationContext(), TAG);
            HeadsetPlugReceiver.checkVolume(getApplicationContext());
            return true;
        }
        return unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        unityPlayer.lowMemory();
    }

    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        unityPlayer.pause();
        MediaPlayerHelper.getInstance().pause();
        if (null != headsetPlugReceiver) {
            headsetPlugReceiver.unregister(getApplicationContext());
        }
        FileDownloader.getImpl().pauseAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != headsetPlugReceiver) {
            headsetPlugReceiver.register(getApplicationContext());
        }
        unityPlayer.resume();
        // The memory window appears only when AppHelper.isEng() is true.
        if (AppHelper.isEng()) {
            WindowUtil.showMemoryWindow(getApplicationContext());
        }
        // Starts the queued FileDownloader tasks with downloadListener; the true flag runs them
        // serially.
        FileDownloader.getImpl().start(downloadListener, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("baseEventJson", new Gson().toJson(baseEvent));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        unityPlayer.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        unityPlayer.stop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            unityPlayer.lowMemory();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        unityPlayer.windowFocusChanged(hasFocus);
    }

    @AndroidCallUnity
    public void resumeCourseFinish(String arg) {
        LogUtil.i(TAG, "resumeCourseFinish() called with: code = [" + arg + "]");
        UnityPlayer.UnitySendMessage("ApplicationManager", "ResumeCourseFinish", arg);
    }

    @Override
    public void startActivity(Intent intent) {
        if (TextUtils.isEmpty(intent.getStringExtra("from"))) {
            intent.putExtra("from", this.getClass().getName());
        }
        if (TextUtils.isEmpty(intent.getStringExtra("from_id"))) {
            intent.putExtra("from_id", baseEvent == null ? "" : baseEvent.getCurrent_id());
        }
        super.startActivity(intent);
    }

    @UnityCallAndroid
    public void tryStartNextCourse() {
        LogUtil.i(TAG, "tryStartNextCourse()");
        Disposable disposable = NetworkApi.getInstance().getLessonModules(scheduleId, BuildConfigHelper.VERSION_NAME)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(module -> {
                    LessonModule.Module module1 = module.getNextCourse(currentModule.getUser_course_id());
                    Observable<String> result = null;
                    if (module1 != null && module1.isIs_enabled()) {
                        result = downloadCourse(module, module1.getUser_course_id())
                                .map(new NextCourseStartFunction(UnityPlayerBaseActivity.this, module1));
                    } else {
                        LogUtil.i(TAG, "tryStartNextCourse() No next course");
                        ExitApp("-8");
                        result = Observable.just("");
                    }
                    return result;
                })
                .subscribe(NextCourseResultConsumer.INSTANCE,
                        new NextCourseErrorConsumer(UnityPlayerBaseActivity.this));
        addDisposable(disposable);
    }

    @UnityCallAndroid
    public void CloseNoiseCheck() {
    }

    @UnityCallAndroid
    public void DoneLoad() {
    }

    @UnityCallAndroid
    public void GetCameraWH() {
    }

    @UnityCallAndroid
    public void GetFaceAction() {
    }

    @UnityCallAndroid
    public void StartEngagementDetect() {
    }

    @UnityCallAndroid
    public void StartFaceDetect() {
    }

    @UnityCallAndroid
    public void StartNoiseCheck() {
    }

    @UnityCallAndroid
    public void StopEngagementDetect() {
    }

    @UnityCallAndroid
    public void StopFaceDetect() {
    }


    /**
     * Mode 6, 7 or 9, set by whichever evaluation started last and reused by the end events.
     */
    private Integer evalMode;
    private String evalUuid;
    /**
     * Relays the VAD recorder's callbacks to Unity. onStart resets count so volume thinning starts
     * over with each recording.
     */
    private RecordListener vadListener = new RecordListener() {
        private int count;

        @Override
        public void onError(Exception e) {
            DidStopRecording("");
        }

        @Override
        public void onStart() {
            count = 0;
            DidStartRecording("");
        }

        @Override
        public void onStop() {
            DidStopRecording("");
        }

        @Override
        public void onStart(float duration) {
            DidDetectedSpeechStarted(duration + "");
        }

        @Override
        public void onVolume(int volume) {
            count++;
            // 每5次回调才通知一次音量
            if (count % 5 == 0) {
                // Integer division: 4567 gives "45", and anything under 100 gives "0".
                GetReadVolume(volume / 100 + "");
            }
        }

        @Override
        public boolean onFrame(byte[] bytes, int offsetInBytes) {
            return true;
        }
    };

    /**
     * Path of the last evaluation recording, set by evalBase and EvalNoVadStart but not by
     * DecodeBias.
     */
    private String wavFilename = null;

    /**
     * Shared by Eval and Eval_phoneme_iOS. A null ref_phoneme gives mode 6, any other value gives
     * mode 9, and the boolean sent is isCorrection == 2. The path is used as given after
     * checkDirectory.
     */
    public void evalBase(VoiceUploadInterface.EvalType evalType,
                         String text,
                         String filename,
                         int isCorrection,
                         String keywords,
                         String ref_phoneme) {
        LogUtil.d(TAG, "evalBase() called with: evalType = [" + evalType + "], evalText = [" + text + "], fileName = ["
                + filename + "], isCorrection = [" + isCorrection + "], keywords = [" + keywords + "], phoneme = [" + ref_phoneme + "]");
        evalUuid = UUID.randomUUID().toString().toUpperCase();
        evalMode = ref_phoneme == null ? 6 : 9;
        EventTrackHelper.getInstance().addResult(EventTrackHelper.EventId.Eval.name(),
                new EvalEvent().setStage("begin").setUuid(evalUuid).setMode(evalMode));
        FileUtils.checkDirectory(filename);
        wavFilename = filename;
        EvalRequest evalRequest = new EvalRequest(evalType, text, filename,
                lessonRecorder.getCurrentSessionId(), 0, getVoiceMinMills(), 0, true,
                2000, evalUuid,
                isCorrection == 2, keywords, ref_phoneme,
                evalListener);
        GkidEval.getInstance().startEval(evalRequest);
        lessonRecorder.openMouth();
    }


    /**
     * Passed as an argument to every evaluation request built here.
     */
    private int getVoiceMinMills() {
        return 20000;
    }

    /**
     * Used by the video prefetch and by the resume in onResume. Every callback only logs;
     * completed also logs the file's path and size.
     */
    public FileDownloadLargeFileListener downloadListener = new FileDownloadLargeFileListener() {

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            Log.d(TAG, "error() called with: task = [" + task + "], e = [" + e + "]");

        }

        @Override
        public void warn(BaseDownloadTask task) {
            Log.d(TAG, "warn() called with: task = [" + task + "]");
        }

        @Override
        public void completed(BaseDownloadTask task) {
            Log.d(TAG, "completed() called with: task = [" + task + "]");
            String filePath = task.getTargetFilePath();
            LogUtil.d(TAG, "completed() filePath = [" + filePath + "], fileSize = [" + FileUtils.getFileSize(filePath) + "]");
        }


        @Override
        public void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            Log.d(TAG, "pending() called with: task = [" + task + "], soFarBytes = [" + soFarBytes + "], totalBytes = [" + totalBytes + "]");
        }

        @Override
        public void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            Log.d(TAG, "progress() called with: task = [" + task + "], soFarBytes = [" + soFarBytes + "], totalBytes = [" + totalBytes + "]");
        }

        @Override
        public void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            Log.d(TAG, "paused() called with: task = [" + task + "], soFarBytes = [" + soFarBytes + "], totalBytes = [" + totalBytes + "]");
        }
    };

    /**
     * Success sends the result's Unity JSON. Error shows a toast only when an exception is present
     * and the error code is not -11, and then sends the result JSON as well, so Unity hears back
     * either way.
     */
    private EvalListener evalListener = new EvalListener() {
        @Override
        public void onSuccess(final EvalResult result) {
            LogUtil.d(TAG, "onSuccess() called with: result = [" + new Gson().toJson(result) + "]");
            String msg = result.toUnityJsonFormat();
            LogUtil.i(TAG, "onSuccess: json = " + msg);
            EvalReturn(msg);
        }

        @Override
        public void onError(final Exception e, EvalResult result) {
            LogUtil.d(TAG, "onError() called with: e = [" + e + "], result = [" + result + "]");
            if (e != null && result.getErr_code() != -11) {
                // runOnUiThread shows the toast from the main thread, whatever thread delivered
                // the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), NetworkApi.getErrorMessage(e), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            String msg = result.toUnityJsonFormat();
            LogUtil.i(TAG, "onSuccess: json = " + msg);
            EvalReturn(msg);
        }
    };

    /**
     * Only finished results reach Unity. For a winner "dog" with no error, the string is
     * {"answer":"dog", "status":0,"finished":1}; a null winner becomes "".
     */
    private ChoiceListener choiceListener = new ChoiceListener() {
        @Override
        public void onSuccess(final ChoiceResult result) {
            LogUtil.d(TAG, "onSuccess() called with: result = [" + new Gson().toJson(result) + "]");
            if (result.isFinished()) {
                String ret = String.format(Locale.CHINA, "{\"answer\":\"%s\", \"status\":%d," +
                                "\"finished\":%d}",
                        result.getWinner() == null ? "" : result.getWinner(),
                        result.getError() == null ? 0 : result.getError().getErr_code(),
                        result.isFinished() ? 1 : 0);
                AsrReturn(ret);
            }

        }

        @Override
        public void onError(final Exception e, ChoiceResult result) {
            LogUtil.d(TAG, "onError() called with: result = [" + new Gson().toJson(result) + "]");
            // Error codes -11 and -13 skip the toast. A reply with an empty answer, the error code
            // and finished set to 1 is sent in every case.
            if (e != null && result.getErr_code() != -11 && result.getErr_code() != -13) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), NetworkApi.getErrorMessage(e), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            String ret = String.format(Locale.CHINA, "{\"answer\":\"%s\", \"status\":%d," +
                            "\"finished\":%d}",
                    "",
                    result.getErr_code(),
                    1);
            AsrReturn(ret);
        }
    };
}
