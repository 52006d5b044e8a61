/*
 * Turns a lesson_url answer into the network request for the asset at its URL, for use as a
 * flatMap step.
 */
package app.unity.callbacks;

import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.LessonUrl;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

/**
 * Fetches the lesson asset at the address the lesson_url answer gives.
 */
public class LessonUrlFunction implements Function<LessonUrl, ObservableSource<ResponseBody>> {
    /**
     * It holds no state, so one shared instance serves every chain.
     */
    public static final LessonUrlFunction INSTANCE = new LessonUrlFunction();

    @Override
    public ObservableSource<ResponseBody> apply(LessonUrl lessonUrl) {
        return NetworkApi.getInstance().getLessonAsset(lessonUrl.getUrl());
    }
}
