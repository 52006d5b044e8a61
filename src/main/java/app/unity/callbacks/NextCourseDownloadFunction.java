package app.unity.callbacks;

import ai.selnetix.gogokidz.UnityPlayerBaseActivity;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.LessonModule;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * After a course is saved, downloads and saves the course after it as well, and marks the screen
 * as having a next course; it passes on the first course's address.
 */
public class NextCourseDownloadFunction implements Function<String, ObservableSource<String>> {
    private final UnityPlayerBaseActivity activity;
    private final LessonModule.Module next;

    public NextCourseDownloadFunction(UnityPlayerBaseActivity activity, LessonModule.Module next) {
        this.activity = activity;
        this.next = next;
    }

    @Override
    public ObservableSource<String> apply(final String courseUrl) {
        return NetworkApi.getInstance().getLessonAsset(next.getUrl())
                .flatMap(new LessonAssetDownloadFunction(activity))
                .map(new LessonAssetResultFunction(activity, next))
                .map(nextUrl -> {
                    activity.haveNextCourse = true;
                    activity.nextCourseUrl = nextUrl;
                    return courseUrl;
                });
    }
}
