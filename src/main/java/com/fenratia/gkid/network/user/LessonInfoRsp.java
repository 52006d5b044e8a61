/*
 * Holds one lesson record as plain mutable state: top-level lesson fields, a Homework and a Report
 * that each carry a done flag, and a list of SubsLesson entries. Every field has a getter that
 * returns the stored reference or value and a setter that replaces it, with no checks, copies or
 * derived values, so lists handed in or out stay shared with the caller. The one exception is
 * rate, which is held as Object and read back through a null-aware cast to Double.
 */
package com.fenratia.gkid.network.user;

import java.util.List;

/**
 * No field has an initializer, so a field that was never set reads as null, 0, 0L or false; for
 * the primitive fields that cannot be told apart from a stored zero or false.
 */
public class LessonInfoRsp {

    private String child_id;
    private int course_order;
    private String course_type;
    private String created_time;
    private String general_course_id;
    /**
     * Null until setHomework is called, so calling getHomework().isIs_done() without a check can
     * throw NullPointerException.
     */
    private LessonInfoRsp.Homework homework;
    private String id;
    private boolean is_course_generated;
    private boolean is_reviewed;
    /**
     * Kept by reference: the list passed to setKeywords is the same object getKeywords returns, so
     * a change made on either side shows through both.
     */
    private List<String> keywords;
    private String level;
    private String name;
    private int purchase_expire_id;
    /**
     * Declared as Object rather than double so that an unset rate stays null instead of reading as
     * 0.0.
     */
    private Object rate;
    private LessonInfoRsp.Report report;
    private String report_id;
    private String report_url;
    private String review_schedule_id;
    private long scheduled_at;
    private String status;
    private String thumbnail;
    private String updated_time;
    private String user_course_id;
    private List<SubsLesson> subs;

    public String getChild_id() {
        return child_id;
    }

    public int getCourse_order() {
        return course_order;
    }

    public String getCourse_type() {
        return course_type;
    }

    public String getCreated_time() {
        return created_time;
    }

    public String getGeneral_course_id() {
        return general_course_id;
    }

    public LessonInfoRsp.Homework getHomework() {
        return homework;
    }

    public String getId() {
        return id;
    }

    /**
     * Named isIs_course_generated because the bean convention puts "is" before boolean getters;
     * bean introspection decapitalizes Is_course_generated back to the property name
     * is_course_generated.
     */
    public boolean isIs_course_generated() {
        return is_course_generated;
    }

    public boolean isIs_reviewed() {
        return is_reviewed;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public String getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public int getPurchase_expire_id() {
        return purchase_expire_id;
    }

    /**
     * Returns null when no rate was stored, otherwise casts the stored object to Double; for
     * example, after setRate(4.5) it returns 4.5. The cast throws ClassCastException if the field
     * holds any other type, and setRate cannot cause that.
     */
    public Double getRate() {
        if (rate == null) return null;
        return (Double) rate;
    }

    public LessonInfoRsp.Report getReport() {
        return report;
    }

    public String getReport_id() {
        return report_id;
    }

    public String getReport_url() {
        return report_url;
    }

    public String getReview_schedule_id() {
        return review_schedule_id;
    }

    public long getScheduled_at() {
        return scheduled_at;
    }

    public String getStatus() {
        return status;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUpdated_time() {
        return updated_time;
    }

    public String getUser_course_id() {
        return user_course_id;
    }

    /**
     * Returns the stored list itself, or null if setSubs was never called, so an empty list and a
     * missing one are different results.
     */
    public List<SubsLesson> getSubs() {
        return subs;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public void setCourse_order(int course_order) {
        this.course_order = course_order;
    }

    public void setCourse_type(String course_type) {
        this.course_type = course_type;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public void setGeneral_course_id(String general_course_id) {
        this.general_course_id = general_course_id;
    }

    public void setHomework(LessonInfoRsp.Homework homework) {
        this.homework = homework;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_course_generated(boolean is_course_generated) {
        this.is_course_generated = is_course_generated;
    }

    public void setIs_reviewed(boolean is_reviewed) {
        this.is_reviewed = is_reviewed;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPurchase_expire_id(int purchase_expire_id) {
        this.purchase_expire_id = purchase_expire_id;
    }

    /**
     * Takes a primitive, so the value is autoboxed into a Double before it is stored in the Object
     * field, which is what lets the cast in getRate succeed; this method cannot set the rate back
     * to null.
     */
    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setReport(LessonInfoRsp.Report report) {
        this.report = report;
    }

    public void setReport_id(String report_id) {
        this.report_id = report_id;
    }

    public void setReport_url(String report_url) {
        this.report_url = report_url;
    }

    public void setReview_schedule_id(String review_schedule_id) {
        this.review_schedule_id = review_schedule_id;
    }

    public void setScheduled_at(long scheduled_at) {
        this.scheduled_at = scheduled_at;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubs(List<SubsLesson> subs) {
        this.subs = subs;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setUpdated_time(String updated_time) {
        this.updated_time = updated_time;
    }

    public void setUser_course_id(String user_course_id) {
        this.user_course_id = user_course_id;
    }

    /**
     * Defaults to count 0 and is_done false; the two are independent values, so a done homework
     * may still report any count.
     */
    public static class Homework {

        private int count;
        private boolean is_done;

        public int getCount() {
            return count;
        }

        public boolean isIs_done() {
            return is_done;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setIs_done(boolean is_done) {
            this.is_done = is_done;
        }
    }

    /**
     * Holds only a done flag; report_id and report_url are kept on the enclosing LessonInfoRsp,
     * not here.
     */
    public static class Report {

        private boolean is_done;


        public boolean isIs_done() {
            return is_done;
        }

        public void setIs_done(boolean is_done) {
            this.is_done = is_done;
        }

    }

    /**
     * One entry of subs, with its own id, order, session_num and done flag; parent_id is a plain
     * string, and nothing here checks it against the enclosing lesson's id.
     */
    public static class SubsLesson {

        /**
         * Typed as Object, so it holds whatever value was set and getCourse_json returns it
         * unchanged; callers must check its runtime type before casting.
         */
        private Object course_json;
        private String course_type;
        private String created_time;
        private int duration;
        private String id;
        private boolean is_done;
        private boolean is_reviewed;
        private List<String> keywords;
        private String level;
        private String name;
        private int order;
        private String parent_id;
        private int session_num;
        private String status;
        private String teacher_name;
        private String thumbnail;
        private String updated_time;
        private String url;
        private String user_course_id;
        /**
         * Like course_json, an untyped value that is returned exactly as stored, and is null when
         * unset.
         */
        private Object version;

        public Object getCourse_json() {
            return course_json;
        }

        public String getCourse_type() {
            return course_type;
        }

        public String getCreated_time() {
            return created_time;
        }

        public int getDuration() {
            return duration;
        }

        public String getId() {
            return id;
        }

        /**
         * Bean introspection reads this as property is_done, in the same way as the other isIs_
         * getters.
         */
        public boolean isIs_done() {
            return is_done;
        }

        public boolean isIs_reviewed() {
            return is_reviewed;
        }

        public List<String> getKeywords() {
            return keywords;
        }

        public String getLevel() {
            return level;
        }

        public String getName() {
            return name;
        }

        public int getOrder() {
            return order;
        }

        public String getParent_id() {
            return parent_id;
        }

        public int getSession_num() {
            return session_num;
        }

        public String getStatus() {
            return status;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getUpdated_time() {
            return updated_time;
        }

        public String getUrl() {
            return url;
        }

        public String getUser_course_id() {
            return user_course_id;
        }

        public Object getVersion() {
            return version;
        }

        public void setCourse_json(Object course_json) {
            this.course_json = course_json;
        }

        public void setCourse_type(String course_type) {
            this.course_type = course_type;
        }

        public void setCreated_time(String created_time) {
            this.created_time = created_time;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIs_done(boolean is_done) {
            this.is_done = is_done;
        }

        public void setIs_reviewed(boolean is_reviewed) {
            this.is_reviewed = is_reviewed;
        }

        public void setKeywords(List<String> keywords) {
            this.keywords = keywords;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public void setParent_id(String parent_id) {
            this.parent_id = parent_id;
        }

        public void setSession_num(int session_num) {
            this.session_num = session_num;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTeacher_name(String teacher_name) {
            this.teacher_name = teacher_name;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public void setUpdated_time(String updated_time) {
            this.updated_time = updated_time;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setUser_course_id(String user_course_id) {
            this.user_course_id = user_course_id;
        }

        public void setVersion(Object version) {
            this.version = version;
        }
    }
}
