/*
 * Keeps LessonRecorder objects as JSON strings in the "course_network" preferences file, one per
 * key the caller chooses. save writes the recorder's toJson output, get parses the string with
 * Gson and returns the result of reset, and remove deletes the key. All three open the same file
 * in multi-process mode.
 */
package com.fenratia.gkid.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenratia.gkid.ui.unity.LessonRecorder;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.jetbrains.annotations.NotNull;

public class CourseNetworkHelper {
    private static final String TAG = "CourseNetworkHelper";
    private static String STORE_NAME = "course_network";
    /**
     * apply queues the disk write and returns at once; a later save under the same key replaces
     * the earlier value.
     */
    public static void save(@NotNull Context context, @NotNull String key, @NotNull LessonRecorder recorder) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(STORE_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, recorder.toJson());
        editor.apply();
    }

    public static LessonRecorder get(@NotNull Context context, @NotNull String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(STORE_NAME, Context.MODE_MULTI_PROCESS);
        String json = sharedPreferences.getString(key, null);
        // A missing key (default null) and a stored empty string both give null without any
        // parsing.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            LessonRecorder recorder = new Gson().fromJson(json, LessonRecorder.class);
            // The caller gets what reset returns, which need not be the parsed object itself.
            return recorder.reset();
        } catch (JsonSyntaxException e) {
            LogManager.d(TAG, "Load record failure because of There has a JsonSyntaxException");
            return null;
        }
    }

    public static void remove(@NotNull Context context, @NotNull String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(STORE_NAME, Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit().remove(key).apply();
    }
}
