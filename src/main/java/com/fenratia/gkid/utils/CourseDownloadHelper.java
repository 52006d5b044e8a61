/*
 * Records a download state for each course id in a private preferences file. get returns
 * NOT_DOWNLOAD for unknown ids, and clear erases every entry.
 */
package com.fenratia.gkid.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenratia.gkid.App;

import org.jetbrains.annotations.NotNull;

public class CourseDownloadHelper {

    /**
     * These are stored and read as plain ints, so save accepts any status value; get returns -1
     * for an id that has no entry.
     */
    public static int NOT_DOWNLOAD = -1;
    public static int DOWNLOADING = -2;
    public static int DOWNLOADED = -3;

    private static final String STORE_NAME = "course_download";

    public static void clear() {
        App.getInstance().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).
                edit().
                clear().
                apply();
    }

    public static int get(@NotNull String id) {
        return App.getInstance().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).
                getInt(id, NOT_DOWNLOAD);
    }

    public static void save(@NotNull String id, @NotNull int status) {
        SharedPreferences.Editor editor = App.getInstance().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(id, status);
        editor.apply();
    }

}
