/*
 * Returns the cache directory for course recordings of the logged-in user. It takes the user
 * number from the stored login response, resolves a path under it through FileUtils, creates that
 * directory and logs the path.
 */
package com.fenratia.gkid.utils;

import android.content.Context;

import com.fenratia.gkid.network.NetworkApi;

public class GkidFileUtils extends FileUtils {
    public static String getCourseRecordPath(Context cxt) {
        String uid = "" + NetworkApi.getInstance().loadLoginRsp().getUser().getGkidno();
        String path = FileUtils.getCachePath(cxt, uid);

        // Creating the directory here lets callers write into the returned path straight away.
        FileUtils.createCachePath(cxt, uid);

        LogUtil.d("FileUtils", "getCourseRecordPath: " + path);

        return path;
    }
}
