/*
 * Runs when the lesson record upload succeeds. The current course's stored copies are removed
 * first; then the server answer is parsed and handed to the engine and to EventBus.
 */
package app.unity.callbacks;

import android.text.TextUtils;

import ai.selnetix.gogokidz.UnityPlayerBaseActivity;
import com.fenratia.gkid.network.user.RecordRsp;
import com.fenratia.gkid.ui.course.CourseRateEvent;
import com.fenratia.gkid.utils.CourseNetworkHelper;
import com.fenratia.gkid.utils.CourseRecordHelper;
import com.fenratia.gkid.utils.LogUtil;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * The lesson record is uploaded: the kept copies (resume and pending upload) are dropped, the
 * engine gets the answer as LessonRecordUploaded, and a positive rate is posted for the lesson
 * page.
 */
public class UploadRecordSuccessConsumer implements Consumer<ResponseBody> {
    private final UnityPlayerBaseActivity activity;

    public UploadRecordSuccessConsumer(UnityPlayerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(ResponseBody responseBody) throws Exception {
        String userCourseId = activity.currentModule.getUser_course_id();
        CourseRecordHelper.remove(activity, userCourseId);
        CourseNetworkHelper.remove(activity, userCourseId);
        // The body can be read only once. An empty answer skips the engine call and the rate
        // event, though the copies are already removed.
        String result = responseBody.string();
        LogUtil.i("UnityPlayerActivity", "Upload record msg: " + result);
        if (!TextUtils.isEmpty(result)) {
            RecordRsp recordRsp = new Gson().fromJson(result, RecordRsp.class);
            // The parsed answer is serialized again, so the engine receives only the fields
            // RecordRsp maps.
            activity.LessonRecordUploaded(new Gson().toJson(recordRsp));
            if (recordRsp.getRate() > 0) {
                // The event pairs the screen's scheduleId with the rate; a rate of 0 or less posts
                // nothing.
                EventBus.getDefault().post(new CourseRateEvent(activity.scheduleId, recordRsp.getRate()));
            }
        }
    }
}
