package app.download.stream.functions;

import com.google.gson.JsonElement;

import io.reactivex.functions.Function;

import java.util.ArrayList;

/**
 * The assets of a lesson: every http(s) URL its JSON names.
 */
public class LessonAssetUrlsMapper implements Function<JsonElement, ArrayList<String>> {
    public static final LessonAssetUrlsMapper INSTANCE = new LessonAssetUrlsMapper();

    @Override
    public ArrayList<String> apply(JsonElement lesson) {
        return LessonFiles.collectUrls(lesson);
    }
}
