/*
 * Plain data holder for one scheduled course entry, with a getter and a setter for every field and
 * no logic except in the rate pair. Its fields match those of LessonModule by name and type, apart
 * from rate, which only this class has, and it holds no sub-module list. The rate is stored
 * untyped and is turned into a Double only when read through getRate.
 */
package com.fenratia.gkid.network.user;

public class Schedule {

    private String status;
    private boolean is_reviewed;
    private boolean is_course_generated;
    private String name;
    /**
     * level is a String here, as in LessonModule, while Order and SpecRsp hold level as an int.
     */
    private String level;
    private int purchase_expire_id;
    private String review_schedule_id;
    private String course_type;
    private String updated_time;
    private String general_course_id;
    /**
     * Kept as Object, so null and any value type can be stored. getRate is the only typed view of
     * it.
     */
    private Object rate;
    private String user_course_id;
    private String created_time;
    private String child_id;
    private String id;
    private int course_order;
    /**
     * Same name and type as scheduled_at in LessonModule. Nothing here converts its unit.
     */
    private long scheduled_at;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isIs_reviewed() {
        return is_reviewed;
    }

    public void setIs_reviewed(boolean is_reviewed) {
        this.is_reviewed = is_reviewed;
    }

    public boolean isIs_course_generated() {
        return is_course_generated;
    }

    public void setIs_course_generated(boolean is_course_generated) {
        this.is_course_generated = is_course_generated;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getPurchase_expire_id() {
        return purchase_expire_id;
    }

    public void setPurchase_expire_id(int purchase_expire_id) {
        this.purchase_expire_id = purchase_expire_id;
    }

    public String getReview_schedule_id() {
        return review_schedule_id;
    }

    public void setReview_schedule_id(String review_schedule_id) {
        this.review_schedule_id = review_schedule_id;
    }

    public String getCourse_type() {
        return course_type;
    }

    public void setCourse_type(String course_type) {
        this.course_type = course_type;
    }

    public String getUpdated_time() {
        return updated_time;
    }

    public void setUpdated_time(String updated_time) {
        this.updated_time = updated_time;
    }

    public String getGeneral_course_id() {
        return general_course_id;
    }

    public void setGeneral_course_id(String general_course_id) {
        this.general_course_id = general_course_id;
    }

    public Double getRate() {
        // The cast succeeds only when the stored value is a Double. A stored Double 0.8 comes back
        // as 0.8 and null passes through as null, but a stored Integer 5 throws ClassCastException
        // here.
        return rate == null?null:(Double) rate;
    }

    /**
     * Accepts any Object without checking it. The type check happens later, when getRate casts.
     */
    public void setRate(Object rate) {
        this.rate = rate;
    }

    public String getUser_course_id() {
        return user_course_id;
    }

    public void setUser_course_id(String user_course_id) {
        this.user_course_id = user_course_id;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public String getChild_id() {
        return child_id;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCourse_order() {
        return course_order;
    }

    public void setCourse_order(int course_order) {
        this.course_order = course_order;
    }

    public long getScheduled_at() {
        return scheduled_at;
    }

    public void setScheduled_at(long scheduled_at) {
        this.scheduled_at = scheduled_at;
    }
}
