/*
 * Carries a code, a message and a data payload about a timed activity, with plain accessors for
 * each field. DataBean also joins its comment lines into one text through getFormattedComment.
 */
package com.fenratia.gkid.network.gkid;

import java.util.List;

public class ShowerInfo {

    /**
     * code and msg are declared here directly, since this class does not extend BaseRsp.
     */
    private int code;
    private String msg;
    private DataBean data;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private boolean activity_enable;
        /**
         * next_rain_time is a String and next_rain_left_seconds an int; each is stored as given
         * and neither is computed from the other.
         */
        private String next_rain_time;
        private boolean current_raining;//当前是否正在下雨
        private String current_rain_time;//当前这场“下雨”的时间
        private int next_rain_left_seconds;//离下次下雨还剩多少秒

        public int getNext_rain_left_seconds() {
            return next_rain_left_seconds;
        }

        public void setNext_rain_left_seconds(int next_rain_left_seconds) {
            this.next_rain_left_seconds = next_rain_left_seconds;
        }

        public boolean isActivity_enable() {
            return activity_enable;
        }

        public void setActivity_enable(boolean activity_enable) {
            this.activity_enable = activity_enable;
        }

        public String getNext_rain_time() {
            return next_rain_time;
        }

        public void setNext_rain_time(String next_rain_time) {
            this.next_rain_time = next_rain_time;
        }

        public boolean isCurrent_raining() {
            return current_raining;
        }

        public void setCurrent_raining(boolean current_raining) {
            this.current_raining = current_raining;
        }

        public String getCurrent_rain_time() {
            return current_rain_time;
        }

        public void setCurrent_rain_time(String current_rain_time) {
            this.current_rain_time = current_rain_time;
        }

        public List<String> getActivity_comment() {
            return activity_comment;
        }

        public void setActivity_comment(List<String> activity_comment) {
            this.activity_comment = activity_comment;
        }

        /**
         * Declared after its accessors but still a DataBean field; it is null until set.
         */
        private List<String> activity_comment;

        /**
         * Returns "" for a null list; otherwise it appends each item in order with "\n" between
         * them, so ["a","b"] gives "a\nb" and an empty list gives "". A null item is appended as
         * the text "null" by StringBuilder.
         */
        public String getFormattedComment() {
            if (activity_comment == null) {
                return "";
            }

            StringBuilder builder = new StringBuilder();
            for (String item : activity_comment) {
                // The separator goes in only when text is already present, so leading empty items
                // add nothing: ["", "b"] gives "b", while ["a", "", "c"] gives "a\n\nc".
                if (builder.length() > 0) {
                    builder.append("\n");
                }
                builder.append(item);
            }
            return builder.toString();
        }
    }
}
