/*
 * Returns punch-card results nested four levels deep: data holds cards, each card holds weeks, and
 * each week holds courses. A card has a duration and its weeks. A week has its number, a
 * continue_punched_count and its courses. A course has schedule and report ids, a status, a star
 * count, an optional timestamp and whether it was punched in its scheduled week. Any level may be
 * null, so a read such as getData().getCards().get(0).getWeeks() needs a check at each step.
 */
package com.fenratia.gkid.network.gkid;

import com.fenratia.gkid.network.mall.BaseRsp;

import java.util.List;

public class PunchResultsRsp extends BaseRsp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private List<CardsBean> cards;

        public List<CardsBean> getCards() {
            return cards;
        }

        public void setCards(List<CardsBean> cards) {
            this.cards = cards;
        }

        /**
         * duration 1 is a trial card, any other value a full class.
         */
        public static class CardsBean {

            /**
             * Under the class comment's rule, the default 0 counts as a full class, just like any
             * value other than 1.
             */
            private int duration;
            private List<WeeksBean> weeks;

            public int getDuration() {
                return duration;
            }

            public void setDuration(int duration) {
                this.duration = duration;
            }

            public List<WeeksBean> getWeeks() {
                return weeks;
            }

            public void setWeeks(List<WeeksBean> weeks) {
                this.weeks = weeks;
            }

            public static class WeeksBean {

                /**
                 * The week number as an int; it is 0 when unset, which readers cannot tell from a
                 * real week 0.
                 */
                private int course_week_no;
                private int continue_punched_count;
                private List<CoursesBean> courses;

                public int getCourse_week_no() {
                    return course_week_no;
                }

                public void setCourse_week_no(int course_week_no) {
                    this.course_week_no = course_week_no;
                }

                public int getContinue_punched_count() {
                    return continue_punched_count;
                }

                public void setContinue_punched_count(int continue_punched_count) {
                    this.continue_punched_count = continue_punched_count;
                }

                public List<CoursesBean> getCourses() {
                    return courses;
                }

                public void setCourses(List<CoursesBean> courses) {
                    this.courses = courses;
                }

                public static class CoursesBean {

                    private String schedule_id;
                    private String report_id;
                    /**
                     * An int code; this class gives no meaning to its values.
                     */
                    private int status;
                    /**
                     * Defaults to 0 when unset, the same as a course with no stars.
                     */
                    private int star_num;
                    /**
                     * A boxed Long, unlike the int fields around it, so an absent timestamp stays
                     * null; unboxing it into a long without a check throws NullPointerException.
                     */
                    private Long timestamp;
                    /**
                     * A primitive boolean, so a missing flag reads as false rather than null.
                     */
                    private boolean punched_at_schedule_week;

                    public String getSchedule_id() {
                        return schedule_id;
                    }

                    public void setSchedule_id(String schedule_id) {
                        this.schedule_id = schedule_id;
                    }

                    public String getReport_id() {
                        return report_id;
                    }

                    public void setReport_id(String report_id) {
                        this.report_id = report_id;
                    }

                    public int getStatus() {
                        return status;
                    }

                    public void setStatus(int status) {
                        this.status = status;
                    }

                    public int getStar_num() {
                        return star_num;
                    }

                    public void setStar_num(int star_num) {
                        this.star_num = star_num;
                    }

                    public Long getTimestamp() {
                        return timestamp;
                    }

                    public void setTimestamp(Long timestamp) {
                        this.timestamp = timestamp;
                    }

                    public boolean isPunched_at_schedule_week() {
                        return punched_at_schedule_week;
                    }

                    public void setPunched_at_schedule_week(boolean punched_at_schedule_week) {
                        this.punched_at_schedule_week = punched_at_schedule_week;
                    }
                }
            }
        }
    }
}
