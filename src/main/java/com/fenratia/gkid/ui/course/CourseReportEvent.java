/*
 * Bus event posted once a report is marked done, carrying its schedule id.
 */
package com.fenratia.gkid.ui.course;

public class CourseReportEvent {

    public String schedule_id;
    public boolean done;

    public CourseReportEvent(String id, boolean done) {
        this.schedule_id = id;
        this.done = done;
    }
}
