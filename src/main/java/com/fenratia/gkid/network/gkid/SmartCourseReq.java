/*
 * Body for both smart-course list calls, holding the monthly, half-yearly and yearly integers plus
 * an optional course key.
 */
package com.fenratia.gkid.network.gkid;

public class SmartCourseReq {

    private int monthly;
    private int half_yearly;
    private int yearly;
    /**
     * The course the list is for (CourseListRsp.AvailableCourseBean's course_key); null leaves it
     * out of the body.
     */
    private String course_key;

    /**
     * Three-value form, which leaves course_key null.
     */
    public SmartCourseReq(int monthly, int half_yearly, int yearly) {
        this.monthly = monthly;
        this.half_yearly = half_yearly;
        this.yearly = yearly;
    }

    /**
     * Runs the three-value constructor first and then sets course_key. course_key has no getter or
     * setter, so it keeps the value given here.
     */
    public SmartCourseReq(int monthly, int half_yearly, int yearly, String course_key) {
        this(monthly, half_yearly, yearly);
        this.course_key = course_key;
    }

    public int getMonthly() {
        return monthly;
    }

    public void setMonthly(int monthly) {
        this.monthly = monthly;
    }

    public int getHalf_yearly() {
        return half_yearly;
    }

    public void setHalf_yearly(int half_yearly) {
        this.half_yearly = half_yearly;
    }

    public int getYearly() {
        return yearly;
    }

    public void setYearly(int yearly) {
        this.yearly = yearly;
    }
}
