/*
 * Holds one lesson card as read from the server: lock, done, punched, reviewed and read flags,
 * teacher and video details, keywords and an optional homework status. Fields keep the server's
 * snake_case names. The card and its nested Homework are both Serializable, so a whole card can be
 * written with Java serialization. Several fields have getters only, so nothing outside this class
 * can change them through its API.
 */
package com.fenratia.gkid.network.user;

import java.io.Serializable;
import java.util.List;

public class Card implements Serializable {

    private boolean is_locked;
    private boolean is_done;
    private boolean is_punched;
    private boolean is_reviewed;
    private String level;
    private String title;
    private String course_type;
    /**
     * getKeywords returns this same list object rather than a copy, so changes made through it
     * show up in the card.
     */
    private List<String> keywords;
    private long notify_time;
    /**
     * Typed Object so that any parsed value, including null, can be stored. getRate then converts
     * it.
     */
    private Object rate;
    private String schedule_id;
    /**
     * teacher_name, teacher_avatar, teacher_column, video_key, video_bucket, url, monitor_type and
     * description all have getters only.
     */
    private String teacher_name;
    private String teacher_avatar;
    private String teacher_column;
    private String video_key;
    private String video_bucket;
    private String url;
    private String monitor_type;
    private String description;

    /**
     * Null until it is set or parsed. Callers must check it before calling isIs_done on it.
     */
    private Homework homework;

    private String thumbnail;
    private boolean is_read;

    public boolean isIs_reviewed() {
        return is_reviewed;
    }

    public void setIs_reviewed(boolean is_reviewed) {
        this.is_reviewed = is_reviewed;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Carries only the homework's done flag, which is separate from the card's own is_done.
     */
    public static class Homework implements Serializable {
        private boolean is_done;

        public boolean isIs_done() {
            return is_done;
        }

        public void setIs_done(boolean is_done) {
            this.is_done = is_done;
        }
    }

    public boolean isIs_locked() {
        return is_locked;
    }

    public void setIs_locked(boolean is_locked) {
        this.is_locked = is_locked;
    }

    public boolean isIs_punched() {
        return is_punched;
    }

    public void setIs_punched(boolean is_punched) {
        this.is_punched = is_punched;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * This is card-level completion, not Homework.is_done.
     */
    public boolean isIs_done() {
        return is_done;
    }

    public void setIs_done(boolean is_done) {
        this.is_done = is_done;
    }

    public String getSchedule_id() {
        return schedule_id;
    }

    public void setSchedule_id(String schedule_id) {
        this.schedule_id = schedule_id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isIs_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    public String getCourse_type() {
        return course_type;
    }

    public void setCourse_type(String course_type) {
        this.course_type = course_type;
    }

    /**
     * Returns null when no rate is stored. Otherwise it casts to Double, which works only if the
     * stored object really is a Double; an Integer, for example, would throw ClassCastException.
     */
    public Double getRate() {
        if (rate == null) {
            return null;
        }
        return (Double) rate;
    }

    public void setRate(Object rate) {
        this.rate = rate;
    }

    public long getNotify_time() {
        return notify_time;
    }

    public void setNotify_time(long notify_time) {
        this.notify_time = notify_time;
    }

    /**
     * type and id are declared down here, next to their accessors. Both are Strings, and id is
     * separate from schedule_id.
     */
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Homework getHomework() {
        return homework;
    }

    public void setHomework(Homework homework) {
        this.homework = homework;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public String getTeacher_column() {
        return teacher_column;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getTeacher_avatar() {
        return teacher_avatar;
    }

    public String getVideo_key() {
        return video_key;
    }

    public String getVideo_bucket() {
        return video_bucket;
    }

    public String getUrl() {
        return url;
    }

    public String getMonitor_type() {
        return monitor_type;
    }

    public String getDescription() {
        return description;
    }
}
