/*
 * Static helpers that read and write single values in the app-private preferences file named by
 * STORE_NAME, opening it again on every call. Each write goes through apply(), which updates the
 * in-memory copy at once and saves to disk in the background, so a read straight after a save sees
 * the new value. Lists and sets are stored as one string, each element followed by a comma, and
 * are split on commas when read, so an element that contains a comma comes back as several.
 */
package com.fenratia.gkid.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SharedPreferencesHelper {
    /**
     * Not final: assigning it sends every later call, reads included, to a different preferences
     * file, and values saved under the old name are no longer seen.
     */
    public static String STORE_NAME = "Settings";

    public static void saveString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getString(Context context, String key, String default_value) {
        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        // Returns default_value when the key is absent; a key that was stored with another type
        // makes SharedPreferences throw ClassCastException.
        return sp.getString(key, default_value);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean default_value) {
        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, default_value);
    }

    public static void saveInt(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt(Context context, String key, int default_value) {
        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return sp.getInt(key, default_value);
    }

    public static void saveLong(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(Context context, String key, long default_value) {
        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return sp.getLong(key, default_value);
    }

    /**
     * A null list is stored as an empty string, and so is an empty list; getList reads either one
     * back as null. Example: [a, b] is stored as "a,b,".
     */
    public static void saveList(Context context, String key, List<String> list) {
        if (list == null) {
            saveString(context, key, "");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            sb.append(s);
            sb.append(",");
        }
        saveString(context, key, sb.toString());
    }

    /**
     * Returns null when the stored string is empty or missing. String.split drops trailing empty
     * strings, so the final comma adds no element: "a,b," gives [a, b]. An empty element in the
     * middle survives as "", but one at the end is lost.
     */
    public static List<String> getList(Context context, String key) {
        List<String> list = null;
        String saved = getString(context, key, "");
        if (saved != null && saved.length() != 0) {
            String[] tmp = saved.split(",");
            list = new ArrayList<>();
            for (int i = 0; i < tmp.length; i++) {
                list.add(tmp[i]);
            }
        }
        return list;
    }

    /**
     * Writes an empty string instead of removing the key, so getList then returns null while
     * getString returns "" rather than its default.
     */
    public static void clearList(Context context, String key) {
        saveString(context, key, "");
    }

    /**
     * Uses the same encoding as saveList; the set's iteration order decides the stored order.
     */
    public static void saveSet(Context context, String key, Set<String> set) {
        if (set == null) {
            saveString(context, key, "");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String s : set) {
            sb.append(s);
            sb.append(",");
        }
        saveString(context, key, sb.toString());
    }

    /**
     * Repeated pieces collapse into one entry in the HashSet; an empty stored string gives null,
     * not an empty set.
     */
    public static Set<String> getSet(Context context, String key) {
        Set<String> set = null;
        String saved = getString(context, key, "");
        if (saved != null && saved.length() != 0) {
            String[] tmp = saved.split(",");
            set = new HashSet<>();
            for (int i = 0; i < tmp.length; i++) {
                set.add(tmp[i]);
            }
        }
        return set;
    }

    public static void clearSet(Context context, String key) {
        saveString(context, key, "");
    }

    /**
     * Deletes the key itself, so every getter falls back to its default for it.
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }
}
