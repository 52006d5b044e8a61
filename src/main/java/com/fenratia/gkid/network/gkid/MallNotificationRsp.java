/*
 * Extends BaseRsp with a data payload holding one notice's title and its effective and expiration
 * times, all exposed only through getters.
 */
package com.fenratia.gkid.network.gkid;

import com.fenratia.gkid.network.mall.BaseRsp;

public class MallNotificationRsp extends BaseRsp {

    /**
     * There is no setter and no shown code assigns it, so it is null unless filled from outside
     * the class; check it before reading DataBean.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        /**
         * Both times are Strings; nothing here parses them or checks that the effective time comes
         * first.
         */
        private String effective_time;
        private String expiration_time;

        public String getTitle() {
            return title;
        }

        public String getEffective_time() {
            return effective_time;
        }

        public String getExpiration_time() {
            return expiration_time;
        }
    }
}
