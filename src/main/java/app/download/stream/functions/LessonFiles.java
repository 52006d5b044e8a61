package app.download.stream.functions;

import com.fenratia.gkid.App;
import com.fenratia.gkid.utils.FileUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * What the download functions share: where a lesson is kept, and the URLs a JSON document names.
 */
final class LessonFiles {
    private static final String KEY_LESSON_CACHE_PATH = "lesson";

    private LessonFiles() {
    }

    /**
     * Keeps the lesson JSON at cache/lesson/&lt;user_course_id&gt;, where the Unity screen reads it.
     */
    static void saveLesson(String userCourseId, String json) throws IOException {
        String path = FileUtils.getCachePath(App.getInstance(), KEY_LESSON_CACHE_PATH) + "/" + userCourseId;
        if (!FileUtils.writeFile(path, json.getBytes(), false)) {
            throw new IOException("Create lesson file failure");
        }
    }

    /**
     * Every http(s) string anywhere in the element, in document order.
     */
    static ArrayList<String> collectUrls(JsonElement element) {
        ArrayList<String> urls = new ArrayList<>();
        collectUrls(element, urls);
        return urls;
    }

    private static void collectUrls(JsonElement element, ArrayList<String> urls) {
        if (element == null || element.isJsonNull()) {
            return;
        }
        if (element.isJsonArray()) {
            for (JsonElement item : (JsonArray) element) {
                collectUrls(item, urls);
            }
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                collectUrls(entry.getValue(), urls);
            }
        } else if (element.getAsJsonPrimitive().isString()) {
            String value = element.getAsString();
            if (value.startsWith("http://") || value.startsWith("https://")) {
                urls.add(value);
            }
        }
    }
}
