/*
 * A Function from a finished video's path to the ResponseBody stream of UploadUtil.uploadVideo,
 * which is the shape RxJava's flatMap takes. The session id, image key, text and image url are
 * fixed when the function is built. The schedule id and user course id are read from the activity
 * each time apply runs, so the upload uses whatever course the activity holds at that moment.
 */
package app.unity.callbacks;

import ai.selnetix.gogokidz.UnityPlayerBaseActivity;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.UploadUtil;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

/**
 * Uploads the page's video (presign, PUT) and reports it with the page, text and image to
 * course_video_urls.
 */
public class VideoGenerateFunction implements Function<String, ObservableSource<ResponseBody>> {
    private final UnityPlayerBaseActivity activity;
    private final String sessionId;
    private final String imageKey;
    private final String text;
    private final String imageUrl;
    private final float speed;
    private final String sensitiveText;
    private final String uuid;

    public VideoGenerateFunction(UnityPlayerBaseActivity activity, String sessionId, String imageKey, String text,
                                 String imageUrl, float speed, String sensitiveText, String uuid) {
        this.activity = activity;
        this.sessionId = sessionId;
        this.imageKey = imageKey;
        this.text = text;
        this.imageUrl = imageUrl;
        this.speed = speed;
        this.sensitiveText = sensitiveText;
        this.uuid = uuid;
    }

    @Override
    public ObservableSource<ResponseBody> apply(String videoPath) {
        LogUtil.d("VideoProcessingUtil", "VideoGenerate() outfile = [" + videoPath + "], speed = [" + speed
                + "], sensitiveText = [" + sensitiveText + "], uuid = [" + uuid + "]");
        // A new UploadUtil is made for each call, and currentModule must be non-null when this
        // runs or getUser_course_id throws.
        return new UploadUtil().uploadVideo(videoPath, activity.scheduleId, activity.currentModule.getUser_course_id(),
                sessionId, imageKey, text, imageUrl);
    }
}
