/*
 * Turns one mapping entry into the http(s) strings nested anywhere in it, through LessonFiles'
 * recursive walk; an entry with none gives an empty list.
 */
package app.download.stream.functions;

import com.google.gson.JsonElement;

import io.reactivex.functions.Function;

import java.util.ArrayList;

/**
 * The resource URLs of one mapping entry.
 */
public class UnityConfigUrlsMapper implements Function<JsonElement, ArrayList<String>> {
    public static final UnityConfigUrlsMapper INSTANCE = new UnityConfigUrlsMapper();

    @Override
    public ArrayList<String> apply(JsonElement entry) {
        return LessonFiles.collectUrls(entry);
    }
}
