/*
 * Wraps a list of default header URLs in a data object on top of BaseRsp's fields; both data and
 * the list may be null, so read through getData() with a null check.
 */
package com.fenratia.gkid.network.gkid;

import com.fenratia.gkid.network.mall.BaseRsp;

import java.util.List;

public class DefaultHeaderInfoRsp extends BaseRsp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private List<String> default_header_urls;

        public List<String> getDefault_header_urls() {
            return default_header_urls;
        }

        public void setDefault_header_urls(List<String> default_header_urls) {
            this.default_header_urls = default_header_urls;
        }
    }
}
