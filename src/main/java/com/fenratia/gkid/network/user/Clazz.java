/*
 * Describes one class: its name, start and end dates, the teacher's role in it with a display
 * label, and a nested TeacherBean with the teacher's name, avatar and WeChat contact. All values
 * are strings kept exactly as they arrive, with no parsing or checks, and the teacher object stays
 * null unless it is set.
 */
package com.fenratia.gkid.network.user;

/**
 * monitor_type tells the teacher's role in the class; monitor_label is its display name.
 */
public class Clazz {

    private String name;
    /**
     * start_date and end_date stay strings, so a caller that compares or sorts them must parse
     * them first; nothing here does.
     */
    private String start_date;
    private String end_date;
    private String monitor_type;
    private String monitor_label;
    /**
     * Check teacher for null before reading its fields, since nothing in this class creates one.
     */
    private TeacherBean teacher;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getMonitor_type() {
        return monitor_type;
    }

    public void setMonitor_type(String monitor_type) {
        this.monitor_type = monitor_type;
    }

    public String getMonitor_label() {
        return monitor_label;
    }

    public void setMonitor_label(String monitor_label) {
        this.monitor_label = monitor_label;
    }

    public TeacherBean getTeacher() {
        return teacher;
    }

    public void setTeacher(TeacherBean teacher) {
        this.teacher = teacher;
    }

    public static class TeacherBean {

        private String name;
        private String avatar_url;
        /**
         * wechat_id and wechat_barcode_url are separate strings, and either one can be set without
         * the other.
         */
        private String wechat_id;
        private String wechat_barcode_url;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar_url() {
            return avatar_url;
        }

        public void setAvatar_url(String avatar_url) {
            this.avatar_url = avatar_url;
        }

        public String getWechat_id() {
            return wechat_id;
        }

        public void setWechat_id(String wechat_id) {
            this.wechat_id = wechat_id;
        }

        public String getWechat_barcode_url() {
            return wechat_barcode_url;
        }

        public void setWechat_barcode_url(String wechat_barcode_url) {
            this.wechat_barcode_url = wechat_barcode_url;
        }
    }
}
