/*
 * Describes one correction record: its id, course order, creation time, a report rate, thumb and
 * acknowledgement flags, two nested people (gc and monitor, each with a name and an image), and
 * the list of messages in the thread. That list holds both the child's recordings and the replies,
 * told apart by is_child, in whatever order it was given. Each nested object and the list are null
 * until set, so a read such as getGc().getName() must check every step.
 */
package com.fenratia.gkid.network.gkid;

import java.util.List;

public class CorrectionRsp {

    private int id;
    private int course_order;
    private String created_time;
    /**
     * A double; this class does not fix whether it is a fraction or a percentage.
     */
    private double report_rate;
    /**
     * thumb and is_user_acked both default to false when never set.
     */
    private boolean thumb;
    /**
     * The getter is isIs_user_acked because the boolean field's own name already starts with is_;
     * renaming the field changes the accessor names too.
     */
    private boolean is_user_acked;
    private GcBean gc;
    private MonitorBean monitor;
    /**
     * Null until set; the setter keeps the given list itself, so entries added to it later appear
     * here without another call.
     */
    private List<CorrectionListBean> correction_list;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCourse_order() {
        return course_order;
    }

    public void setCourse_order(int course_order) {
        this.course_order = course_order;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public double getReport_rate() {
        return report_rate;
    }

    public void setReport_rate(double report_rate) {
        this.report_rate = report_rate;
    }

    public boolean isThumb() {
        return thumb;
    }

    public void setThumb(boolean thumb) {
        this.thumb = thumb;
    }

    public boolean isIs_user_acked() {
        return is_user_acked;
    }

    public void setIs_user_acked(boolean is_user_acked) {
        this.is_user_acked = is_user_acked;
    }

    public GcBean getGc() {
        return gc;
    }

    public void setGc(GcBean gc) {
        this.gc = gc;
    }

    public MonitorBean getMonitor() {
        return monitor;
    }

    public void setMonitor(MonitorBean monitor) {
        this.monitor = monitor;
    }

    public List<CorrectionListBean> getCorrection_list() {
        return correction_list;
    }

    public void setCorrection_list(List<CorrectionListBean> correction_list) {
        this.correction_list = correction_list;
    }

    public static class GcBean {

        private String name;
        private String thumbnail;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }
    }

    public static class MonitorBean {

        private String name;
        private String avatar_url;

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
    }

    /**
     * One message of the thread: the child's recording or the teacher's reply (is_child false).
     */
    public static class CorrectionListBean {

        private int id;
        /**
         * The thread this entry belongs to; it is a String here, while the entry's own id is an
         * int.
         */
        private String correction_id;
        private String url;
        /**
         * Milliseconds as an int, defaulting to 0 when unset; for example, 12000 is a 12-second
         * recording.
         */
        private int record_length_ms;
        private String comment;
        private String created_time;
        /**
         * Defaults to false, so an entry whose flag was never set reads as the teacher's reply
         * rather than the child's.
         */
        private boolean is_child;
        /**
         * is_child and is_animoji both get accessors named isIs_..., because the boolean getter
         * rule is applied to names that already begin with is_.
         */
        private boolean is_animoji;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCorrection_id() {
            return correction_id;
        }

        public void setCorrection_id(String correction_id) {
            this.correction_id = correction_id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getRecord_length_ms() {
            return record_length_ms;
        }

        public void setRecord_length_ms(int record_length_ms) {
            this.record_length_ms = record_length_ms;
        }

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getCreated_time() {
            return created_time;
        }

        public void setCreated_time(String created_time) {
            this.created_time = created_time;
        }

        public boolean isIs_child() {
            return is_child;
        }

        public void setIs_child(boolean is_child) {
            this.is_child = is_child;
        }

        public boolean isIs_animoji() {
            return is_animoji;
        }

        public void setIs_animoji(boolean is_animoji) {
            this.is_animoji = is_animoji;
        }
    }
}
