package app.unity.callbacks;

import ai.selnetix.gogokidz.UnityPlayerBaseActivity;
import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.functions.Consumer;

/**
 * The lesson record could not be uploaded: it stays in course_network for the lesson page, and
 * the screen closes with -3.
 */
public class UploadRecordErrorConsumer implements Consumer<Throwable> {
    private final UnityPlayerBaseActivity activity;

    public UploadRecordErrorConsumer(UnityPlayerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Throwable throwable) {
        LogUtil.e("UnityPlayerActivity", "upload Record failure " + throwable);
        activity.finishUnityActivity(-3);
    }
}
