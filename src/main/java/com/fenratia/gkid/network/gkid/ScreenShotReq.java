/*
 * Holds the data for one screenshot entry as ten private fields. Each field is read and written
 * through its own getter and setter, with no checks, conversion or other logic.
 */
package com.fenratia.gkid.network.gkid;

/**
 * A wrong quiz answer with its screenshot. localImage is the file on this device; image_url is set
 * once the file is uploaded.
 */
public class ScreenShotReq {

    /**
     * The identifier fields are Strings and stay null until set. Nothing here checks that they are
     * present or that they refer to each other.
     */
    private String id;
    private String record_id;
    private String schedule_id;
    private String session_id;
    private String user_course_id;
    /**
     * idx is the only int field, so it reads 0 until set. An entry that was never given an idx
     * therefore also reports 0.
     */
    private int idx;
    private String text;
    private String user_answer;
    /**
     * No code links image_url and localImage. Setting one leaves the other unchanged, and both may
     * be null at the same time.
     */
    private String image_url;
    private String localImage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public String getSchedule_id() {
        return schedule_id;
    }

    public void setSchedule_id(String schedule_id) {
        this.schedule_id = schedule_id;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getUser_course_id() {
        return user_course_id;
    }

    public void setUser_course_id(String user_course_id) {
        this.user_course_id = user_course_id;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUser_answer() {
        return user_answer;
    }

    public void setUser_answer(String user_answer) {
        this.user_answer = user_answer;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getLocalImage() {
        return localImage;
    }

    public void setLocalImage(String localImage) {
        this.localImage = localImage;
    }
}
