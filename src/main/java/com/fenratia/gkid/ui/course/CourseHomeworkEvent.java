/*
 * Bus event carrying a lesson schedule id and whether its homework is done.
 */
package com.fenratia.gkid.ui.course;

public class CourseHomeworkEvent {

    public String schedule_id;
    public boolean done;

    public CourseHomeworkEvent(String id, boolean done) {
        this.schedule_id = id;
        this.done = done;
    }
}
