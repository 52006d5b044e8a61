package app.unity.callbacks;

import ai.selnetix.gogokidz.UnityPlayerBaseActivity;
import com.fenratia.gkid.network.user.LessonModule;

import io.reactivex.functions.Function;

/**
 * Switches the screen to the downloaded next course and starts it in the engine.
 */
public class NextCourseStartFunction implements Function<String, String> {
    private final UnityPlayerBaseActivity activity;
    private final LessonModule.Module module;

    public NextCourseStartFunction(UnityPlayerBaseActivity activity, LessonModule.Module module) {
        this.activity = activity;
        this.module = module;
    }

    @Override
    public String apply(String courseUrl) {
        return activity.startNextCourseAndReturn(module, courseUrl);
    }
}
