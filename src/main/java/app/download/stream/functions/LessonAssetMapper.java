package app.download.stream.functions;

import com.fenratia.gkid.utils.DownloadManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.reactivex.functions.Function;

/**
 * Keeps the decoded lesson for its module, so it is at hand when the lesson starts, and parses it.
 */
public class LessonAssetMapper implements Function<String, JsonElement> {
    private final DownloadManager.DownLoadParams params;

    public LessonAssetMapper(DownloadManager.DownLoadParams params) {
        this.params = params;
    }

    @Override
    public JsonElement apply(String json) throws Exception {
        LessonFiles.saveLesson(params.userCourseId, json);
        return new JsonParser().parse(json);
    }
}
