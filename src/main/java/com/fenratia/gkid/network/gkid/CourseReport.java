/*
 * Pairs a course, given by a name and a thumbnail, with a list of named measurements, each a name
 * and a double value.
 */
package com.fenratia.gkid.network.gkid;

import java.util.List;

public class CourseReport {

    private CourseBean course;
    /**
     * Each measure is its own entry, so a reader finds one by scanning for its name; nothing stops
     * the same name from appearing twice.
     */
    private List<RecordBean> record;

    public CourseBean getCourse() {
        return course;
    }

    public void setCourse(CourseBean course) {
        this.course = course;
    }

    public List<RecordBean> getRecord() {
        return record;
    }

    public void setRecord(List<RecordBean> record) {
        this.record = record;
    }

    public static class CourseBean {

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

    /**
     * name is the measure ("mouth_open", "mouth_open_total", "learned_course_count", ...).
     */
    public static class RecordBean {

        private String name;
        /**
         * Every measure is a double, so counts such as learned_course_count arrive as whole
         * numbers like 3.0.
         */
        private double value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getValue() {
            return value;
        }

        public void setValue(double value) {
            this.value = value;
        }
    }
}
