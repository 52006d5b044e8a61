/*
 * Static helpers over one private SharedPreferences file holding three values: whether the folder
 * query is still pending, the last play mode stored by enum name, and the last song as a string.
 * Each write is committed synchronously, and its success result is ignored.
 */
package com.fenratia.media.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenratia.media.player.PlayMode;

public class PreferenceManager {

  private static final String PREFS_NAME = "fm.xml";
  //default true, report and change false
  private static final String KEY_FOLDERS_FIRST_QUERY = "firstQueryFolders";
  private static final String KEY_PLAY_MODE = "playMode";
  private static final String KEY_PLAY_SONG = "song";

  public static boolean isFirstQueryFolders(Context context) {
    // Reads true until reportFirstQueryFolders has stored false.
    return preferences(context).getBoolean(KEY_FOLDERS_FIRST_QUERY, true);
  }

  public static PlayMode lastPlayMode(Context context) {
    String lastPlayMode = preferences(context).getString(KEY_PLAY_MODE, null);
    if (lastPlayMode != null) {
      // The stored text must match a PlayMode constant name, otherwise valueOf throws
      // IllegalArgumentException. When nothing is stored, PlayMode.getDefault() is used.
      return PlayMode.valueOf(lastPlayMode);
    } else {
      return PlayMode.getDefault();
    }
  }

  public static String lastPlaySong(Context context) {
    return preferences(context).getString(KEY_PLAY_SONG, null);
  }

  public static void clearLastPlaySong(Context context) {
    edit(context).remove(KEY_PLAY_SONG).commit();
  }

  public static void reportFirstQueryFolders(Context context) {
    edit(context).putBoolean(KEY_FOLDERS_FIRST_QUERY, false).commit();
  }

  public static void setPlayMode(Context context, PlayMode playMode) {
    edit(context).putString(KEY_PLAY_MODE, playMode.name()).commit();
  }

  public static void setPlaySong(Context context, String playSongString) {
    // Null or empty strings are ignored and keep the previous value. Use clearLastPlaySong to
    // remove it.
    if (!TextUtils.isEmpty(playSongString)) {
      edit(context).putString(KEY_PLAY_SONG, playSongString).commit();
    }
  }

  private static SharedPreferences preferences(Context context) {
    // MODE_PRIVATE limits the file to this app.
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  private static SharedPreferences.Editor edit(Context context) {
    return preferences(context).edit();
  }
}
