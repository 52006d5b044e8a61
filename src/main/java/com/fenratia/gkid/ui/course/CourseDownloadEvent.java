/*
 * Pairs a schedule ID with an integer status; the constructor takes the ID first, then status.
 */
package com.fenratia.gkid.ui.course;

public class CourseDownloadEvent {
    public int status;
    public String scheduleId;

    public CourseDownloadEvent(String scheduleId, int status) {
        this.scheduleId = scheduleId;
        this.status = status;
    }
}
