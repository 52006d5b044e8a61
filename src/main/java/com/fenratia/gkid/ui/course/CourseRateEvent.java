/*
 * Bus event carrying a lesson schedule id and its numeric rate value.
 */
package com.fenratia.gkid.ui.course;

public class CourseRateEvent {

    public String schedule_id;
    public double rate;

    public CourseRateEvent(String id, double rate) {
        this.schedule_id = id;
        this.rate = rate;
    }
}
