/*
 * Holds a list of entries, each pairing an aspect string with an int server_id. It has the same
 * shape as StatusReq, with server_id in place of app_id, and the list is null until set.
 */
package com.fenratia.gkid.network.gkid;

import java.util.List;

public class StatusRsp {

    private List<ResponsesBean> responses;

    public List<ResponsesBean> getResponses() {
        return responses;
    }

    public void setResponses(List<ResponsesBean> responses) {
        this.responses = responses;
    }

    public static class ResponsesBean {

        private String aspect;
        private int server_id;

        public String getAspect() {
            return aspect;
        }

        public void setAspect(String aspect) {
            this.aspect = aspect;
        }

        public int getServer_id() {
            return server_id;
        }

        public void setServer_id(int server_id) {
            this.server_id = server_id;
        }
    }
}
