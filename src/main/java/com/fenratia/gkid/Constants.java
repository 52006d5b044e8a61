package com.fenratia.gkid;

import com.fenratia.gkid.ui.home.PurchaseActivity;

/**
 * Course type tests; only the exact type names count.
 */
public class Constants {

    public static boolean isReadingCourse(String courseType) {
        return PurchaseActivity.COURSE_TYPE_READING.equals(courseType);
    }

    public static boolean isTrialCourse(String courseType) {
        return PurchaseActivity.COURSE_TYPE_TRIAL.equals(courseType);
    }
}
