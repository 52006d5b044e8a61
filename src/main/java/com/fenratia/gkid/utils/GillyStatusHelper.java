/*
 * Keeps three "stop showing this notice" markers in a private SharedPreferences store: a
 * first-time flag, a permanent flag and a per-day timestamp. Each is* query reads the store and
 * returns true until its matching ban* method has written its value, so callers check first and
 * call the ban* method once the notice has been shown or dismissed. clear() removes all three
 * markers at once, so every notice shows again. The daily check compares calendar day and year in
 * a fixed GMT+08:00 zone.
 */
package com.fenratia.gkid.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class GillyStatusHelper {
    private static final String STORE_NAME = "gilly_status";

    public static void clear() {

        AppHelper.getInstance().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static boolean isNoticeFirst() {
        // The key is absent on first run and reads as false, so the negation makes the notice show
        // until banNoticeFirst stores true.
        return !AppHelper.getInstance().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).getBoolean("status_first", false);
    }

    public static void banNoticeFirst() {
        SharedPreferences prefs = AppHelper.getInstance().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("status_first", true);
        editor.apply();
    }

    public static boolean isShowNoticeForever() {
        return !AppHelper.getInstance().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).getBoolean("status_forever", false);
    }

    public static void banNoticeForever() {
        SharedPreferences prefs = AppHelper.getInstance().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("status_forever", true);
        editor.apply();
    }

    public static boolean isShowNoticeToday() {
        SharedPreferences prefs = AppHelper.getInstance().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        // Zero means banNoticeToday has never run (or clear() wiped it), so the notice is shown
        // without any date math.
        long long_today = prefs.getLong("status_today", 0);
        boolean result = false;
        if (long_today == 0) {
            return true;
        }
        // A fixed GMT+08:00 zone puts the day boundary at midnight in that zone whatever the
        // device zone is. For example, a ban at 23:30 and a check at 00:10 the next day give
        // different DAY_OF_YEAR values, so the check returns true.
        Calendar prefCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"), Locale.CHINA);
        prefCal.setFirstDayOfWeek(Calendar.MONDAY);
        prefCal.setTimeInMillis(long_today);
        int saveDayofYear = prefCal.get(Calendar.DAY_OF_YEAR);
        int saveYear = prefCal.get(Calendar.YEAR);
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"), Locale.CHINA);
        cal.setTimeInMillis(System.currentTimeMillis());
        int currentDayofYear = cal.get(Calendar.DAY_OF_YEAR);
        // the same day of year in another year is another day
        if (saveDayofYear != currentDayofYear || saveYear != cal.get(Calendar.YEAR)) {
            result = true;
        }
        return result;
    }

    public static void banNoticeToday() {
        SharedPreferences prefs = AppHelper.getInstance().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Only the instant is stored; isShowNoticeToday turns it into a calendar day when it reads
        // it.
        editor.putLong("status_today", System.currentTimeMillis());
        editor.apply();
    }
}
