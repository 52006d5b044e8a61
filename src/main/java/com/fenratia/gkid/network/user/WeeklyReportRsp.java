/*
 * Holds one item of the list that getWeeklyReports returns: a child's counts and star figures for
 * one week, plus lists of word, picture-book and schedule details in nested bean classes. It is a
 * plain data holder with getters and setters and no logic. Any field that is never set keeps its
 * Java default of 0, false or null, so the three lists may be null rather than empty. The sample
 * comments show the JSON keys matching the snake_case field names.
 */
package com.fenratia.gkid.network.user;

import java.util.List;

public class WeeklyReportRsp {

    /**
     * total_star_number : 14
     * mouth_open : 0
     * course_type : test
     * total_sentence_count : 1
     * mouth_open_total : 13
     * start_of_week : 2019-03-24 00:00:00
     * star_number : 2
     * week_num : 1
     * words_count : 0
     * sentence_count : 0
     * days_count : 1
     * star_outnumber_percent : 100
     * total_words_count : 24
     * picture_book_detail : [{"course_type":"excellence","thumbnail":"5ca0d9273ab3d.jpg","course_name":"The Magic Hat - Expression"}]
     * schedule_detail : [{"pronounce_accurate":0,"course_name":"How Are You","mouth_open":0,"course_type":"第二学期","rate":1,"is_complete":true,"attention_rate":0}]
     */

    private String level;
    /**
     * Paired with the per-week star_number; the sample has 14 here and 2 there, so the two must
     * not be read as the same figure.
     */
    private int total_star_number;
    private int mouth_open;
    private String course_type;
    private int total_sentence_count;
    /**
     * Pairs with mouth_open the way total_star_number pairs with star_number; the sample has 13
     * here against 0 for mouth_open.
     */
    private int mouth_open_total;
    /**
     * Kept as the server's raw date-time string. Nothing here parses it, so comparing or
     * formatting weeks is left to the caller.
     */
    private String start_of_week;
    private int star_number;
    private int week_num;
    private int words_count;
    private int sentence_count;
    /**
     * Not in the sample. Its name matches the child_id query that getWeeklyReports sends.
     */
    private String child_id;
    private int days_count;
    private String id;
    /**
     * Kept as an int percentage, 100 in the sample.
     */
    private int star_outnumber_percent;
    /**
     * Paired with the week's words_count. The sample has 24 here and 0 there, so this is not a sum
     * of this item's own counts.
     */
    private int total_words_count;
    /**
     * Absent from the sample; each entry is a WordsDetailBean, and the list is null when never
     * set.
     */
    private List<WordsDetailBean> words_detail;
    private List<PictureBookDetailBean> picture_book_detail;
    /**
     * Each entry describes one scheduled course of the week, as in the sample's single How Are You
     * item.
     */
    private List<ScheduleDetailBean> schedule_detail;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getTotal_star_number() {
        return total_star_number;
    }

    public void setTotal_star_number(int total_star_number) {
        this.total_star_number = total_star_number;
    }

    public int getMouth_open() {
        return mouth_open;
    }

    public void setMouth_open(int mouth_open) {
        this.mouth_open = mouth_open;
    }

    public String getCourse_type() {
        return course_type;
    }

    public void setCourse_type(String course_type) {
        this.course_type = course_type;
    }

    public int getTotal_sentence_count() {
        return total_sentence_count;
    }

    public void setTotal_sentence_count(int total_sentence_count) {
        this.total_sentence_count = total_sentence_count;
    }

    public int getMouth_open_total() {
        return mouth_open_total;
    }

    public void setMouth_open_total(int mouth_open_total) {
        this.mouth_open_total = mouth_open_total;
    }

    public String getStart_of_week() {
        return start_of_week;
    }

    public void setStart_of_week(String start_of_week) {
        this.start_of_week = start_of_week;
    }

    public int getStar_number() {
        return star_number;
    }

    public void setStar_number(int star_number) {
        this.star_number = star_number;
    }

    public int getWeek_num() {
        return week_num;
    }

    public void setWeek_num(int week_num) {
        this.week_num = week_num;
    }

    public int getWords_count() {
        return words_count;
    }

    public void setWords_count(int words_count) {
        this.words_count = words_count;
    }

    public int getSentence_count() {
        return sentence_count;
    }

    public void setSentence_count(int sentence_count) {
        this.sentence_count = sentence_count;
    }

    public String getChild_id() {
        return child_id;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public int getDays_count() {
        return days_count;
    }

    public void setDays_count(int days_count) {
        this.days_count = days_count;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStar_outnumber_percent() {
        return star_outnumber_percent;
    }

    public void setStar_outnumber_percent(int star_outnumber_percent) {
        this.star_outnumber_percent = star_outnumber_percent;
    }

    public int getTotal_words_count() {
        return total_words_count;
    }

    public void setTotal_words_count(int total_words_count) {
        this.total_words_count = total_words_count;
    }

    public List<WordsDetailBean> getWords_detail() {
        return words_detail;
    }

    public void setWords_detail(List<WordsDetailBean> words_detail) {
        this.words_detail = words_detail;
    }

    public List<PictureBookDetailBean> getPicture_book_detail() {
        return picture_book_detail;
    }

    public void setPicture_book_detail(List<PictureBookDetailBean> picture_book_detail) {
        this.picture_book_detail = picture_book_detail;
    }

    public List<ScheduleDetailBean> getSchedule_detail() {
        return schedule_detail;
    }

    public void setSchedule_detail(List<ScheduleDetailBean> schedule_detail) {
        this.schedule_detail = schedule_detail;
    }

    /**
     * All six fields are plain strings, and the sample shows every key empty.
     */
    public static class WordVideosBean {
        /**
         * video_url :
         * video_key :
         * text :
         * session_id :
         * user_course_id :
         * image_url :
         */

        private String video_url;
        private String video_key;
        private String text;
        private String session_id;
        private String user_course_id;
        private String image_url;

        public String getVideo_url() {
            return video_url;
        }

        public void setVideo_url(String video_url) {
            this.video_url = video_url;
        }

        public String getVideo_key() {
            return video_key;
        }

        public void setVideo_key(String video_key) {
            this.video_key = video_key;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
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

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }
    }

    /**
     * In the sample, icon_url is a bare file name rather than a full URL, and rate does not appear
     * at all.
     */
    public static class WordsDetailBean {
        /**
         * icon_url : 5c9a1105deafc.png
         * word : Yellow
         */

        private String icon_url;
        /**
         * Held as a double; stays 0.0 when not set.
         */
        private double rate;
        private String word;

        public String getIcon_url() {
            return icon_url;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }

        public double getRate() {
            return rate;
        }

        public void setRate(double rate) {
            this.rate = rate;
        }

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }
    }

    /**
     * course_type is free text: this sample uses excellence, while ScheduleDetailBean's sample
     * uses a Chinese term, and both are held as plain Strings rather than an enum.
     */
    public static class PictureBookDetailBean {
        /**
         * course_type : excellence
         * thumbnail : 5ca0d9273ab3d.jpg
         * course_name : The Magic Hat - Expression
         */

        private String course_type;
        private double rate;
        private String course_name;
        /**
         * A bare file name in the sample, not a full URL.
         */
        private String thumbnail;
        /**
         * Not in the sample; stays 0 when not set.
         */
        private int learned_sentence;

        public String getCourse_type() {
            return course_type;
        }

        public void setCourse_type(String course_type) {
            this.course_type = course_type;
        }

        public double getRate() {
            return rate;
        }

        public void setRate(double rate) {
            this.rate = rate;
        }

        public String getCourse_name() {
            return course_name;
        }

        public void setCourse_name(String course_name) {
            this.course_name = course_name;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public int getLearned_sentence() {
            return learned_sentence;
        }

        public void setLearned_sentence(int learned_sentence) {
            this.learned_sentence = learned_sentence;
        }
    }

    /**
     * The sample sends rate 1 and pronounce_accurate 0 as whole numbers. They are read into
     * doubles here, so fractional values fit as well.
     */
    public static class ScheduleDetailBean {
        /**
         * pronounce_accurate : 0
         * course_name : How Are You
         * mouth_open : 0
         * course_type : 第二学期
         * rate : 1
         * is_complete : true
         * attention_rate : 0
         */

        private double pronounce_accurate;
        private String course_name;
        private int mouth_open;
        private String course_type;
        private double rate;
        private boolean is_complete;
        /**
         * A double like the other rate fields; not set means 0.0.
         */
        private double attention_rate;

        public double getPronounce_accurate() {
            return pronounce_accurate;
        }

        public void setPronounce_accurate(double pronounce_accurate) {
            this.pronounce_accurate = pronounce_accurate;
        }

        public String getCourse_name() {
            return course_name;
        }

        public void setCourse_name(String course_name) {
            this.course_name = course_name;
        }

        public int getMouth_open() {
            return mouth_open;
        }

        public void setMouth_open(int mouth_open) {
            this.mouth_open = mouth_open;
        }

        public String getCourse_type() {
            return course_type;
        }

        public void setCourse_type(String course_type) {
            this.course_type = course_type;
        }

        public double getRate() {
            return rate;
        }

        public void setRate(double rate) {
            this.rate = rate;
        }

        public double getAttention_rate() {
            return attention_rate;
        }

        public void setAttention_rate(double attention_rate) {
            this.attention_rate = attention_rate;
        }

        /**
         * Named isIs_complete because the bean-style prefix is added to a field already called
         * is_complete.
         */
        public boolean isIs_complete() {
            return is_complete;
        }

        public void setIs_complete(boolean is_complete) {
            this.is_complete = is_complete;
        }
    }
}
