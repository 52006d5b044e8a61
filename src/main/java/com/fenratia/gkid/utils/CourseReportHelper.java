/*
 * Keeps two one-time flags in a private preferences file, so the report and the correction tip
 * count as new only until they are marked. goToReport and showCorrectionTip set their flags to
 * true. isFirstToReport and isFirstShowCorrectionTip return the negation, so they answer true
 * until the matching setter runs, and again after clear.
 */
package com.fenratia.gkid.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 辅助确定Report第一次显示
 */
public class CourseReportHelper {
    private static String STORE_NAME = "course_report";

    public static void clear() {
        AppHelper.getInstance().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }


    public static void goToReport() {
        SharedPreferences.Editor editor = AppHelper.getInstance().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean("has_to_report", true);
        editor.apply();
    }

    public static void showCorrectionTip() {
        SharedPreferences.Editor editor = AppHelper.getInstance().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean("show_correction_tip", true);
        editor.apply();
    }


    /**
     * An absent key reads as false, which is negated to true here.
     */
    public static boolean isFirstToReport() {
        return !AppHelper.getInstance().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).getBoolean("has_to_report", false);
    }


        public static boolean isFirstShowCorrectionTip() {
            return !AppHelper.getInstance().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).getBoolean("show_correction_tip", false);
        }


}
