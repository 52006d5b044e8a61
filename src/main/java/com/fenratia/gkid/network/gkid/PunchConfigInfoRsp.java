/*
 * Extends BaseRsp with a data payload holding a use_h5_punch flag, a URL for it and a mall image
 * URL, each with a plain getter and setter.
 */
package com.fenratia.gkid.network.gkid;

import com.fenratia.gkid.network.mall.BaseRsp;

public class PunchConfigInfoRsp extends BaseRsp{

    /**
     * Null until setData is called or it is filled from outside.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * A primitive boolean that defaults to false; nothing here ties it to h5_punch_url, so a
         * URL can be present while the flag is false.
         */
        private boolean use_h5_punch;
        private String h5_punch_url;
        private String mall_image_url;

        public String getMall_image_url() {
            return mall_image_url;
        }

        public void setMall_image_url(String mall_image_url) {
            this.mall_image_url = mall_image_url;
        }

        public boolean isUse_h5_punch() {
            return use_h5_punch;
        }

        public void setUse_h5_punch(boolean use_h5_punch) {
            this.use_h5_punch = use_h5_punch;
        }

        public String getH5_punch_url() {
            return h5_punch_url;
        }

        public void setH5_punch_url(String h5_punch_url) {
            this.h5_punch_url = h5_punch_url;
        }
    }
}
