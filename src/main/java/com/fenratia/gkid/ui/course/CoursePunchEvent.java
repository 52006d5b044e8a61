/*
 * Bus event posted after a successful punch, carrying the schedule id and the flag.
 */
package com.fenratia.gkid.ui.course;

public class CoursePunchEvent {

    public String schedule_id;
    public boolean is_punched;

    public CoursePunchEvent(String id, boolean is_punched) {
        this.schedule_id = id;
        this.is_punched = is_punched;
    }
}
