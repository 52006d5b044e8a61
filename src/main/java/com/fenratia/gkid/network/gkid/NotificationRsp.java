/*
 * Describes a notice with title texts, image URLs, a time window kept as Strings, and a nested
 * Jump that carries an action, an Android page and a parameter map. Every member is exposed
 * through getters only, so the fields are filled from outside the class.
 */
package com.fenratia.gkid.network.gkid;

import java.util.Map;

/**
 * 公告
 */
public class NotificationRsp {

    private String title;
    private String sub_title;
    /**
     * image_url and image_url_pad have no getters, so only image_url_android can be read from this
     * class.
     */
    private String image_url;
    private String image_url_pad;
    private String image_url_android;
    /**
     * The time window is two Strings, with no parsing or ordering check.
     */
    private String effective_time;
    private String expiration_time;
    private Jump jump_para;

    public String getImage_url_android() {
        return image_url_android;
    }

    public String getTitle() {
        return title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getEffective_time() {
        return effective_time;
    }

    public String getExpiration_time() {
        return expiration_time;
    }

    public Jump getJump_para() {
        return jump_para;
    }

    public static class Jump {
        private String action;
        /**
         * The capitalised names Android_page and Android_param differ from the other fields, and
         * their getters follow them.
         */
        private String Android_page;
        /**
         * Values are Object, so each entry must be cast by the reader; the map itself may be null.
         */
        private Map<String, Object> Android_param;

        public String getAction() {
            return action;
        }

        public String getAndroid_page() {
            return Android_page;
        }

        public Map<String, Object> getAndroid_param() {
            return Android_param;
        }
    }
}
