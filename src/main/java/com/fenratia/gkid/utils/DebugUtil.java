/*
 * Stand-alone diagnostic helpers for the running process: memory use, a device identifier and the
 * process name found by reflection. The methods share only the log tag and do not call one
 * another.
 */
package com.fenratia.gkid.utils;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.util.Log;

import com.fenratia.gkid.App;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DebugUtil {

    private static String TAG = DebugUtil.class.getSimpleName();

    @TargetApi(19)
    public static int getMemory() {
        Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memInfo);
        Log.d(TAG, "native pss: " + memInfo.nativePss + ", Dalvik pss: " + memInfo.dalvikPss);
        return memInfo.getTotalPss();
    }

    public static String getUDID() {
        return getUDID(App.getInstance());
    }

    public static String getUDID(Context context) {
        // Build.SERIAL is used only when the lookup gives null; an empty string is returned as it
        // is.
        String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null)
            androidId = Build.SERIAL;
        return androidId;
    }

    /**
     * Follows the chain application to mLoadedApk to mActivityThread and calls getProcessName on
     * it. Any failure along the way, including a null link, is printed and the method returns
     * null.
     */
    public static String processNameFromReflect(Application application) {
        String processName = null;
        try {

            Field loadedApkField  = application.getClass().getField("mLoadedApk");
            loadedApkField.setAccessible(true);
            Object loadedApk = loadedApkField.get(application);
            Field activityThreadField = loadedApk.getClass().getDeclaredField("mActivityThread");
            activityThreadField.setAccessible(true);
            Object activityThread = activityThreadField.get(loadedApk);
            Method getProcessName = activityThread.getClass().getDeclaredMethod("getProcessName");
            processName = (String) getProcessName.invoke(activityThread);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }
}
