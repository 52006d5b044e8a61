// Stand-in for the SenseTime SDK's LogUtils (com.sensetime.stmobile.utils), which no registry serves.
package com.sensetime.stmobile.utils;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    /** Logs msg, a String.format pattern filled with args. */
    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, args.length == 0 ? msg : String.format(msg, args));
    }
}
