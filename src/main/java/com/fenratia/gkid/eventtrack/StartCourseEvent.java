package com.fenratia.gkid.eventtrack;

import com.fenratia.gkid.ui.base.BaseEvent;

/**
 * A course started: downloaded tells whether its pre-download had finished.
 */
public class StartCourseEvent extends BaseEvent {
    private String lesson_id;
    private String user_course_id;
    private boolean downloaded;

    public StartCourseEvent(String lesson_id, String user_course_id, boolean downloaded) {
        this.lesson_id = lesson_id;
        this.user_course_id = user_course_id;
        this.downloaded = downloaded;
    }
}
