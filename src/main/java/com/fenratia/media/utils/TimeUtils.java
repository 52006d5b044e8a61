/*
 * Turns a millisecond count into a clock-style string, with whole seconds truncated, showing hours
 * only when there is at least one.
 */
package com.fenratia.media.utils;

import android.annotation.SuppressLint;

public class TimeUtils {

    @SuppressLint("DefaultLocale")
    public static String formatDuration(int msec) {
        int seconds = msec / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;

        minutes %= 60;
        seconds %= 60;

        // For example, 3725000 ms gives 1 hour, 2 minutes and 5 seconds, printed as " 1:02:05",
        // because %2d pads a single-digit hour with a space.
        if (hours != 0) {
            return String.format("%2d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }
}
