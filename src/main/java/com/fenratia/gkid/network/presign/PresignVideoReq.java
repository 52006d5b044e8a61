/*
 * Builds a request body that holds a list of items. Each item has a schedule_id next to the
 * http_method, contenttype and filename that PresignAvatarReq also carries, and each item field is
 * a String.
 */
package com.fenratia.gkid.network.presign;

import java.util.List;

public class PresignVideoReq {

    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public static class ItemsBean {

        private String schedule_id;
        /**
         * http_method is free text, so any value, including null or a lowercase method name,
         * passes through unchanged; nothing here checks it.
         */
        private String http_method;
        private String contenttype;
        private String filename;

        public String getSchedule_id() {
            return schedule_id;
        }

        public void setSchedule_id(String schedule_id) {
            this.schedule_id = schedule_id;
        }

        public String getHttp_method() {
            return http_method;
        }

        public void setHttp_method(String http_method) {
            this.http_method = http_method;
        }

        public String getContenttype() {
            return contenttype;
        }

        public void setContenttype(String contenttype) {
            this.contenttype = contenttype;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }
    }
}
