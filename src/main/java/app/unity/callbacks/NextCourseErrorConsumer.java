package app.unity.callbacks;

import ai.selnetix.gogokidz.UnityPlayerBaseActivity;
import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.functions.Consumer;

/**
 * The next course could not be fetched: the engine is told, as when there is no next course
 * (ExitApp "-8").
 */
public class NextCourseErrorConsumer implements Consumer<Throwable> {
    private final UnityPlayerBaseActivity activity;

    public NextCourseErrorConsumer(UnityPlayerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Throwable throwable) {
        LogUtil.e("UnityPlayerActivity", throwable);
        activity.ExitApp("-8");
    }
}
