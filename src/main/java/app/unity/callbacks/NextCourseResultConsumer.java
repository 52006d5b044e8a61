package app.unity.callbacks;

import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.functions.Consumer;

/**
 * The next course has been started (or there was none: ""); only logged.
 */
public class NextCourseResultConsumer implements Consumer<String> {
    public static final NextCourseResultConsumer INSTANCE = new NextCourseResultConsumer();

    @Override
    public void accept(String courseUrl) {
        LogUtil.i("UnityPlayerActivity", "tryStartNextCourse() started: " + courseUrl);
    }
}
