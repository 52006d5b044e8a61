package com.fenratia.gkid.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date text to milliseconds and back, in the default time zone, and the short English names of
 * months and weekdays.
 */
public class DateUtil {

    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    private static final String[] DAYS_OF_WEEK = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    public static long getCurTimeLong() {
        return System.currentTimeMillis();
    }

    /**
     * e.g. 0 with "yyyy-MM-dd" gives "1970-01-01" in UTC.
     */
    public static String getDateToString(long milliseconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(milliseconds);
    }

    /**
     * Returns 0 when the text does not match the pattern.
     */
    public static long getStringToDate(String dateString, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(dateString).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * month is zero-based as in Calendar.MONTH: 0 gives "Jan".
     */
    public static String getMonthStr(int month) {
        return MONTHS[month];
    }

    /**
     * month is the month of a date text, one-based: "05" gives "May".
     */
    public static String getMonthStr(String month) {
        return getMonthStr(Integer.parseInt(month) - 1);
    }

    /**
     * dayOfWeek runs as Calendar.DAY_OF_WEEK from 1 (Sunday) to 7 (Saturday).
     */
    public static String getDayOfWeekStr(int dayOfWeek) {
        return DAYS_OF_WEEK[dayOfWeek - 1];
    }
}
