/*
 * Second step of preparing a course for the engine. It writes the decoded lesson JSON into the
 * cache, keyed by user_course_id, and maps the JSON to the course address. A failed write ends the
 * stream instead.
 */
package app.unity.callbacks;

import ai.selnetix.gogokidz.UnityPlayerBaseActivity;
import com.fenratia.gkid.network.user.LessonModule;
import com.fenratia.gkid.utils.FileUtils;

import io.reactivex.functions.Function;

import java.io.IOException;

/**
 * Saves the lesson JSON as cache/lesson/&lt;user_course_id&gt; and gives the course address the
 * engine opens.
 */
public class LessonAssetResultFunction implements Function<String, String> {
    private final UnityPlayerBaseActivity activity;
    private final LessonModule.Module module;

    public LessonAssetResultFunction(UnityPlayerBaseActivity activity, LessonModule.Module module) {
        this.activity = activity;
        this.module = module;
    }

    @Override
    public String apply(String json) throws Exception {
        String path = FileUtils.getCachePath(activity, "lesson") + "/" + module.getUser_course_id();
        // A false return becomes an IOException, so the stream errors and no address is passed on
        // for a file that was not written.
        if (!FileUtils.writeFile(path, json.getBytes(), false)) {
            throw new IOException("Create lesson file failure");
        }
        return activity.getCourseUrl(module);
    }
}
