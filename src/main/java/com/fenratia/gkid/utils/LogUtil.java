/*
 * Wraps XLog so logging calls never throw. `openLog2` sets up XLog to write every level both to
 * Android logcat and to one fixed file, "logcat.log" in the app's "log" files folder. LogManager
 * zips that folder's file, deletes it and calls openLog2 again to start a new one. `openLog`
 * instead runs the system logcat command to redirect output into logcat.log in the external cache,
 * the file LogUploader zips.
 */
package com.fenratia.gkid.utils;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.Flattener2;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy;
import com.elvishew.xlog.printer.file.naming.FileNameGenerator;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtil {
    public static final String LOG_FOLDER = "log";
    public static final String LOG_FILE_NAME = "logcat.log";
    private static String TAG = "LogUtil";

    /**
     * Like d and the e overloads, any exception thrown by XLog here is swallowed, so callers never
     * fail because of logging.
     */
    public static void i(String tag, String message) {
        try {
            XLog.tag(tag).i(message);
        } catch (Exception e) {
        }
    }

    public static void d(String tag, String message) {
        try {
            XLog.tag(tag).d(message);
        } catch (Exception e) {
        }
    }

    public static void e(String tag, String message) {
        try {
            XLog.tag(tag).e(message);
        } catch (Exception e) {
        }
    }

    public static void logMusicVolumn(Context context, String tag) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Reads the media stream's maximum and current volume. Failures are logged under this
            // class's tag instead of the caller's.
            int mode = AudioManager.STREAM_MUSIC;
            i(tag, "music volume max: " + audioManager.getStreamMaxVolume(mode) + ", current: " + audioManager.getStreamVolume(mode));
        } catch (Exception e) {
            e(TAG, e);
        }
    }

    /**
     * Runs only in the process named "com.fenratia.gkid". Clears the logcat buffer, then starts a
     * logcat process that writes to logcat.log in the external cache, the file
     * LogUploader.uploadLog zips. A null process name throws inside the try and is only logged.
     */
    public static void openLog(Application application) {
        try {
            String processName = DebugUtil.processNameFromReflect(application);
            d(TAG, "process name: " + processName);
            if (processName.equalsIgnoreCase("com.fenratia.gkid")) {
                android.os.Process.myPid();
                File file = new File(application.getExternalCacheDir(), LOG_FILE_NAME);
                Runtime.getRuntime().exec("logcat -c");
                Runtime.getRuntime().exec("logcat -f " + file.getAbsolutePath());
                d(TAG, "redirectLogcatToFile " + file.getAbsolutePath());
            }
        } catch (Exception e) {
            d(TAG, "" + e.getMessage());
        }
    }

    /**
     * Skips setup when the process name cannot be read. Otherwise it creates the log folder and
     * reinitialises XLog at LogLevel.ALL.
     */
    public static void openLog2(Application application) {
        if (DebugUtil.processNameFromReflect(application) == null) {
            return;
        }
        String logFilePath = FileUtils.createFilesPath(application, LOG_FOLDER);
        AndroidPrinter androidPrinter = new AndroidPrinter();
        XLog.init(
                LogLevel.ALL,
                new FilePrinter.Builder(logFilePath)
                        .backupStrategy(new NeverBackupStrategy())
                        .flattener(new Flattener2() {
                            @Override
                            public CharSequence flatten(long timeMillis, int level, String tag, String message) {
                                return DateUtil.getDateToString(timeMillis, "yyyy-MM-dd HH:mm:ss.SSS") + "|" +
                                        LogLevel.getShortLevelName(level) + "|" +
                                        tag + "|" +
                                        message;
                            }
                        })
                        .fileNameGenerator(new FileNameGenerator() {
                            @Override
                            public boolean isFileNameChangeable() {
                                return false;
                            }

                            @Override
                            public String generateFileName(int logLevel, long timestamp) {
                                return LOG_FILE_NAME;
                            }
                        }).build(),
                androidPrinter);
    }

    /**
     * Renders the full stack trace, including causes, into a String. The PrintWriter auto-flushes
     * into the StringWriter.
     */
    public static String getStackTrace(final Throwable throwable) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw, true);
        throwable.printStackTrace(pw);
        return sw.getBuffer().toString();
    }

    public static void e(String tag, Throwable throwable) {
        try {
            String trace = getStackTrace(throwable);
            XLog.tag(tag).e(trace);
        } catch (Exception e) {
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        try {
            XLog.tag(tag).e(message + " " + getStackTrace(throwable));
        } catch (Exception e) {
        }
    }

    public static String getLogFilePath(Context context) {
        return FileUtils.getFilesPath(context, LOG_FOLDER, LOG_FILE_NAME);
    }

    /**
     * The folder LogManager scans for .zip files to upload.
     */
    public static String getLogFolder(Context context) {
        return FileUtils.getFilesPath(context, LOG_FOLDER);
    }
}
