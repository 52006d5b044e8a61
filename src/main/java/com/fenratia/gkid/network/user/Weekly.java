/*
 * Holds one week's learning summary for a child: weekly day, word and sentence counts with
 * matching total_ counts, mouth-open figures, star figures, level, course type and week number.
 * Every field has a plain getter and setter, with no derived values or checks, so the weekly and
 * total counts are not kept consistent with each other here. The snake_case names are used in the
 * getters and setters as well as the fields.
 */
package com.fenratia.gkid.network.user;

public class Weekly {

    /**
     * Int counts read 0 when never set, so 0 cannot tell an empty week from a value that was never
     * filled.
     */
    private int days_count;
    private int sentence_count;
    private int mouth_open;
    /**
     * Kept as a string; nothing here parses it into a date or checks that it matches week_num.
     */
    private String start_of_week;
    private int total_star_number;
    /**
     * Typed Object, so it can hold whatever shape arrives. Callers must check its runtime type
     * before casting.
     */
    private Object star_number;
    private String course_type;
    private int total_words_count;
    private String child_id;
    private int total_sentence_count;
    /**
     * Stored apart from mouth_open, with no rule here tying one to the other.
     */
    private int mouth_open_total;
    private String level;
    private int words_count;
    private int week_num;
    private String id;
    /**
     * A double with no range enforced, so the class does not decide whether it is a fraction or a
     * percentage.
     */
    private double star_outnumber_percent;


    public static class PictureBookDetailBean {

    }

    public static class ScheduleDetailBean {

    }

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


    /**
     * Returns the raw Object as stored, possibly null; no conversion to a number happens here.
     */
    public Object getStar_number() {
        return star_number;
    }

    /**
     * Accepts any object, including null, with no type check.
     */
    public void setStar_number(Object star_number) {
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

    /**
     * Returned exactly as stored, without rounding or scaling.
     */
    public double getStar_outnumber_percent() {
        return star_outnumber_percent;
    }

    public void setStar_outnumber_percent(double star_outnumber_percent) {
        this.star_outnumber_percent = star_outnumber_percent;
    }

    public int getTotal_words_count() {
        return total_words_count;
    }

    public void setTotal_words_count(int total_words_count) {
        this.total_words_count = total_words_count;
    }
}
