/*
 * Holds an eligibility flag and a list of course videos, each with a title, a thumbnail, and a
 * video key and bucket. The flag and the list are separate fields, so nothing here empties the
 * list when eligible is false.
 */
package com.fenratia.gkid.network.user;

import java.util.List;

/**
 * eligible tells whether the child may play the videos.
 */
public class TeacherCourseRsp {

    /**
     * eligible is a primitive boolean, so if it is never set it reads false, never null.
     */
    private boolean eligible;
    private List<CourseListBean> course_list;

    public boolean isEligible() {
        return eligible;
    }

    public void setEligible(boolean eligible) {
        this.eligible = eligible;
    }

    public List<CourseListBean> getCourse_list() {
        return course_list;
    }

    public void setCourse_list(List<CourseListBean> course_list) {
        this.course_list = course_list;
    }

    public static class CourseListBean {

        private String title;
        private String thumbnail;
        /**
         * The class holds no playable URL; a video is named only by video_key together with
         * video_bucket.
         */
        private String video_key;
        private String video_bucket;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getVideo_key() {
            return video_key;
        }

        public void setVideo_key(String video_key) {
            this.video_key = video_key;
        }

        public String getVideo_bucket() {
            return video_bucket;
        }

        public void setVideo_bucket(String video_bucket) {
            this.video_bucket = video_bucket;
        }
    }
}
