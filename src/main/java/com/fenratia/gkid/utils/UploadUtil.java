/*
 * Uploads files through presigned URLs. The server is asked to presign a file name, OkHttp PUTs
 * the file to the URL it returns, and for a video the server is then sent a report of the upload.
 * Both public methods store the presigned URL in the presignedUrl instance field and read it back
 * in later steps of the same chain, so one instance should not run two uploads at the same time.
 */
package com.fenratia.gkid.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;

import com.fenratia.gkid.App;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.presign.PresignLogReq;
import com.fenratia.gkid.network.presign.PresignVideoReq;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.network.user.VideoUploadResultReq;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadUtil {

    String presignedUrl = null;
    private static String TAG = "UploadUtil";

    /**
     * Blocking PUT of the whole file at videoPath, so it must not run on the main thread. Returns
     * the response body, or null for a non-2xx status or when an exception is thrown.
     */
    private String upload(String videoPath, String signedUrl, String mediaType, String method) throws Exception {
        LogManager.d("VideoProcessingUtil", "1");
        OkHttpClient client = null;
        try {
            client = new OkHttpClient();
            RequestBody body = RequestBody.create(
                    MediaType.parse(mediaType),
                    new File(videoPath));
            Request request = new Request.Builder().url(signedUrl).put(body).build();
            Response response = client.newCall(request).execute();
            // The body is read even when the status is not 2xx, so that its text can be logged.
            String res = response.body().string();
            LogManager.d("VideoProcessingUtil", "oss upload: " + response.isSuccessful() + ", response: " + res);
            return response.isSuccessful() ? res : null;
        } catch (Exception e) {
            LogManager.d("VideoProcessingUtil", e.toString());
        }
        return null;
    }


    private Call call;
    private OkHttpClient okHttpClient;

    /**
     * Returns a cold Observable, so nothing is sent until it is subscribed. It emits the response
     * to the final result report; the chain fails with a JSONException if the presign response is
     * not a JSON array or its first object has no key equal to the generated file name.
     */
    public Observable<ResponseBody> uploadVideo(String videoPath, String schedule_id, String user_course_id, String session_id, String page_id, String text, String image_url) {

        PresignVideoReq.ItemsBean vd = new PresignVideoReq.ItemsBean();
        vd.setSchedule_id(schedule_id);
        vd.setContenttype("application/octet-stream");
        vd.setHttp_method("PUT");
        // The generated name is also the key under which the presign response returns this file's
        // URL.
        String filaname = UUID.randomUUID().toString() + ".mp4";
        vd.setFilename(filaname);
        PresignVideoReq videoReq = new PresignVideoReq();
        videoReq.setItems(Arrays.asList(vd));
        Log.d("VideoProcessingUtil", "PresignVideoReq:  " + new Gson().toJson(videoReq));
        // RxJava's Function may throw checked exceptions, so a JSON or IO failure here reaches the
        // subscriber as onError.
        return NetworkApi.getInstance().presignVideo(videoReq).flatMap(responseBody -> {
            JSONArray jsonArray = new JSONArray(responseBody.string());
            LogManager.d("VideoProcessingUtil", jsonArray.toString());
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            presignedUrl = jsonObject.getString(filaname);
            LogManager.d("VideoProcessingUtil", "presign done, url:  " + presignedUrl);
            return Observable.create(emitter -> {
                try {
                    // The random token pairs this startRequest with the matching endRequestSuccess
                    // or endRequestFail call.
                    Long token = new Random().nextLong();
                    NetworkApi.startRequest(token, "uploadOss", "PUT", "");
                    String uploadedBody = upload(videoPath, presignedUrl, "application/octet-stream", "PUT");
                    if (uploadedBody != null)
                        NetworkApi.endRequestSuccess(token, "", presignedUrl);
                    else
                        NetworkApi.endRequestFail(token, "oss fail", 400, presignedUrl);
                    // RxJava 2 takes no null item: a failed PUT ends the chain before the report.
                    if (uploadedBody != null)
                        emitter.onNext(uploadedBody);
                    else
                        emitter.onError(new IOException("oss fail"));
                } catch (Exception e) {
                    emitter.onError(e);
                } finally {
                    // The emitter ignores onComplete after onError, so this call has an effect
                    // only after a successful onNext.
                    emitter.onComplete();
                }
            });
        }).flatMap(s -> {
            // Only a non-null upload body is emitted above, so s is always set when this runs.
            assert s != null;
            VideoUploadResultReq videoUploadResultReq = new VideoUploadResultReq();
            VideoUploadResultReq.ItemsBean itemsBean = new VideoUploadResultReq.ItemsBean();
            itemsBean.setImage_url(image_url);
            itemsBean.setPage_id(page_id);
            itemsBean.setSchedule_id(schedule_id);
            itemsBean.setSession_id(session_id);
            itemsBean.setText(text);
            itemsBean.setUser_course_id(user_course_id);
            itemsBean.setVideo_url(presignedUrl.split("\\?")[0]);
            videoUploadResultReq.setItems(Arrays.asList(itemsBean));
            LogManager.d("VideoProcessingUtil", "before videoUploadResult:  " + new Gson().toJson(videoUploadResultReq));
            return NetworkApi.getInstance().videoUploadResult(videoUploadResultReq);
        });
    }

    /**
     * Emits zipPath whether the PUT succeeded or not; only a failed presign call or a response
     * that is not a JSON object with a "url" key fails the chain. observeOn(Schedulers.io()) runs
     * the blocking PUT on an IO thread instead of the thread that delivered the presign response.
     */
    @SuppressLint("CheckResult")
    public Observable uploadLog(String zipPath) {
        PresignLogReq presignLogReq = new PresignLogReq();
        presignLogReq.setContenttype("application/octet-stream");
        LoginRsp loginRsp = App.getInstance().loginRsp;
        String ts = DateUtil.getDateToString(System.currentTimeMillis(), "yyyy-MM-dd_HH:mm:ss");
        String release = Build.VERSION.RELEASE;
        release = release == null ? "unknown" : release;
        String model = Build.MODEL;
        model = model == null ? "unknown" : model;
        String versionName = null;
        try {
            versionName = App.getInstance().getPackageManager().
                    getPackageInfo(App.getInstance().getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        // Joins the user's gkidno (or "non-login"), the version name, the Android release, the
        // model and the timestamp with underscores; if the version lookup failed, the text "null"
        // takes its place.
        String filename = (loginRsp == null ? "non-login" : loginRsp.getUser().getGkidno()) + "_" + versionName + "_android-" + release + "_" + model + "_" + ts + ".zip";
        presignLogReq.setFilename(filename);
        Log.d("LogManager", filename);
        return NetworkApi.getInstance().presignLog(presignLogReq).observeOn(Schedulers.io()).flatMap(responseBody -> {
            JSONObject jsonObject = new JSONObject(responseBody.string());
            presignedUrl = jsonObject.getString("url");
            Log.d("LogManager", "log presign done, url:  " + presignedUrl);
            String uploadedBody = upload(zipPath, presignedUrl, "application/octet-stream", "PUT");
            Log.d("LogManager", "log uploaded " + (uploadedBody == null ? "fail" : "success"));
            return Observable.just(zipPath);
        });
    }
}
