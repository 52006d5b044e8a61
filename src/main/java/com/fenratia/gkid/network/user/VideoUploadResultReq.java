/*
 * Request body that lists upload results, one ItemsBean for each, so a single request can carry
 * several. Each item says where its result belongs through four ids (schedule, session, user
 * course and page) and holds what was made: text, an image URL and a video URL. All fields are
 * strings set through setters, and none is checked.
 */
package com.fenratia.gkid.network.user;

import java.util.List;

public class VideoUploadResultReq {

    /**
     * Stays null until set, so set a list, even an empty one, before adding items through
     * getItems().
     */
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public static class ItemsBean {

        private String schedule_id;
        private String session_id;
        private String user_course_id;
        private String page_id;
        private String text;
        private String image_url;
        /**
         * text, image_url and video_url are separate fields, so an item may carry any mix of them,
         * and any that is not set stays null.
         */
        private String video_url;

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

        public String getPage_id() {
            return page_id;
        }

        public void setPage_id(String page_id) {
            this.page_id = page_id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public String getVideo_url() {
            return video_url;
        }

        public void setVideo_url(String video_url) {
            this.video_url = video_url;
        }
    }
}
