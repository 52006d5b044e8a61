package app.gkid.ui.course.handlers;

import com.fenratia.gkid.App;
import com.fenratia.gkid.network.user.LessonModule;
import com.fenratia.gkid.utils.FileUtils;

import io.reactivex.functions.Function;

import java.io.IOException;

/**
 * Writes the lesson JSON to cache/lesson/&lt;user_course_id&gt;, where the Unity screen looks for
 * it, and gives the path. A failed write ends the stream with an IOException.
 */
public class LessonFileSaver implements Function<String, String> {
    private static final String KEY_LESSON_CACHE_PATH = "lesson";

    private final LessonModule.Module module;

    public LessonFileSaver(LessonModule.Module module) {
        this.module = module;
    }

    @Override
    public String apply(String json) throws Exception {
        String path = FileUtils.getCachePath(App.getInstance(), KEY_LESSON_CACHE_PATH) + "/" + module.getUser_course_id();
        if (FileUtils.writeFile(path, json.getBytes(), false)) {
            return path;
        }
        throw new IOException("Create lesson file failure");
    }
}
