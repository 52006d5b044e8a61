/*
 * Holds one course enrolment as read from the server: level, course type, expiry time, day counts
 * and week number. It only stores and returns values. Nothing ties days_remaining and days_elapsed
 * to expire_time, so each holds exactly what the server sent.
 */
package com.fenratia.gkid.network.user;

public class Course {

    private long expire_time;
    private int level;
    private String course_type;
    private int days_remaining;
    private int days_elapsed;
    /**
     * An int, so it stays 0 when it is never set.
     */
    private int course_week_no;

    public long getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }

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

    public int getDays_remaining() {
        return days_remaining;
    }

    public void setDays_remaining(int days_remaining) {
        this.days_remaining = days_remaining;
    }

    public int getDays_elapsed() {
        return days_elapsed;
    }

    public void setDays_elapsed(int days_elapsed) {
        this.days_elapsed = days_elapsed;
    }

    public int getCourse_week_no() {
        return course_week_no;
    }

    public void setCourse_week_no(int course_week_no) {
        this.course_week_no = course_week_no;
    }
}
