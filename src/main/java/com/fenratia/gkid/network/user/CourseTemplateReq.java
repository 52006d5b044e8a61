/*
 * Request body asking for course templates by level, course type and course role, all three set
 * through setters.
 */
package com.fenratia.gkid.network.user;

public class CourseTemplateReq {

    /**
     * A level that is never set stays 0, while the two strings stay null.
     */
    private int level;
    private String course_type;
    private String course_role;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getCourse_type() {
        return course_type;
    }

    public void setCourse_type(String course_type) {
        this.course_type = course_type;
    }

    public String getCourse_role() {
        return course_role;
    }

    public void setCourse_role(String course_role) {
        this.course_role = course_role;
    }
}
