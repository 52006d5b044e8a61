/*
 * Finds running app processes by a substring of their name, either to test for one or to kill it.
 * Both methods stop at the first match.
 */
package com.fenratia.gkid.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.Iterator;

public class ProcessUtils {
    private static final String TAG = "ProcessUtils";

    public static boolean isProcessExist(Context context, String processName) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if(am != null) {
            Iterator iterator = am.getRunningAppProcesses().iterator();
            while(iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo procInfo = (ActivityManager.RunningAppProcessInfo)iterator.next();
                Log.d(TAG,procInfo.processName);
                // Substring match, so "a.b" also matches "a.b:remote". The first process in the
                // list's order that matches wins.
                if(procInfo.processName.contains(processName)) {
                    Log.e(TAG, "process exists");
                    return true;
                }
            }
        }
        Log.d(TAG, "process not exists");
        return false;
    }

    public static boolean killProcess(Context context, String processName) {
        LogUtil.d(TAG,"killProcess() called with: context = [" + context + "], processName = [" + processName + "]");
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if(am != null) {
            Iterator iterator = am.getRunningAppProcesses().iterator();
            while(iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo procInfo = (ActivityManager.RunningAppProcessInfo)iterator.next();
                Log.d(TAG,procInfo.processName);
                // Only the first matching process is killed. true is returned even when
                // killProcess throws, since the error is only logged.
                if(procInfo.processName.contains(processName)) {
                    Log.e(TAG, "kill process pid = " + procInfo.pid);
                    try {
                        android.os.Process.killProcess(procInfo.pid);
                    } catch (Throwable throwable) {
                        LogUtil.e(TAG, throwable);
                    }

                    return true;
                }
            }
        }
        Log.d(TAG, "kill process not exists");
        return false;
    }
}
