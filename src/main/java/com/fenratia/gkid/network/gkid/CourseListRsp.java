/*
 * Lists the courses offered, each with a name, description, price, episode, type, course_key and
 * detail URL. Only the inner course class is Serializable, so a single course can be passed on its
 * own but the outer wrapper cannot be passed that way.
 */
package com.fenratia.gkid.network.gkid;

import java.io.Serializable;
import java.util.List;

public class CourseListRsp {

    private List<AvailableCourseBean> available_course;

    public List<AvailableCourseBean> getAvailable_course() {
        return available_course;
    }

    public void setAvailable_course(List<AvailableCourseBean> available_course) {
        this.available_course = available_course;
    }

    /**
     * Serializable: HomePayActivity receives it as an Intent extra.
     */
    public static class AvailableCourseBean implements Serializable {

        /**
         * No serialVersionUID is declared, so Java derives one from the class shape; adding or
         * removing a field changes it, and a copy serialized under the old shape then fails to
         * read back.
         */
        private String name;
        private String description;
        /**
         * price and episode are strings, so no number parsing or range check happens here.
         */
        private String price;
        private String episode;
        private String type;
        private String course_key;
        private String detail_url;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getEpisode() {
            return episode;
        }

        public void setEpisode(String episode) {
            this.episode = episode;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getCourse_key() {
            return course_key;
        }

        public void setCourse_key(String course_key) {
            this.course_key = course_key;
        }

        public String getDetail_url() {
            return detail_url;
        }

        public void setDetail_url(String detail_url) {
            this.detail_url = detail_url;
        }
    }
}
