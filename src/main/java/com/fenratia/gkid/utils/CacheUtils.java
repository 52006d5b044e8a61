/*
 * Deletes locally stored data. clearAll removes the cache directory, the picture and FM file
 * folders, the saved last-played song, loaded pictures, course download states and the Unicorn
 * cache. clearCourse removes only the cache directory and the course download states.
 */
package com.fenratia.gkid.utils;

import android.content.Context;

import com.fenratia.gkid.ui.picture.load.PictureLoadManager;
import com.fenratia.media.utils.PreferenceManager;
import com.qiyukf.unicorn.api.Unicorn;

public class CacheUtils {
    private static final String TAG = "CacheUtils";


    public static void clearAll(Context context) {
        // An exception at any step skips every later step; it is logged and not rethrown.
        try {
            FileUtils.deleteDirectory(FileUtils.getCachePath(context, ""));
            FileUtils.deleteDirectory(FileUtils.getFilesPath(context, "picture"));
            FileUtils.deleteDirectory(FileUtils.getFilesPath(context, "FM"));
            PreferenceManager.clearLastPlaySong(context);
            PictureLoadManager.getInstance().clear(context);
            CourseDownloadHelper.clear();
            Unicorn.clearCache();
        } catch (Exception e){
            LogUtil.e(TAG, e);
        }

    }

    public static void clearCourse(Context context) {
        try {
            FileUtils.deleteDirectory(FileUtils.getCachePath(context, ""));
            CourseDownloadHelper.clear();
        } catch (Exception e){
            LogUtil.e(TAG, e);
        }

    }
}
