/*
 * Keeps one read flag per key in the private "course_status" preferences: read sets the key to
 * true, and isRead reports it, with false for keys never marked. No method here clears a flag.
 */
package com.fenratia.gkid.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CourseStatusHelper {
    private static String STORE_NAME = "course_status";

    public static void read(Context context, String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, true);
        editor.apply();
    }

    public static boolean isRead(Context context, String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }
}
