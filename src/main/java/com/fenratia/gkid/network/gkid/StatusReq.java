package com.fenratia.gkid.network.gkid;

import java.util.List;

/**
 * Asks the server for the newest id of each aspect; app_id is the newest one this device has seen.
 */
public class StatusReq {

    private List<RequestsBean> requests;

    public List<RequestsBean> getRequests() {
        return requests;
    }

    public void setRequests(List<RequestsBean> requests) {
        this.requests = requests;
    }

    public static class RequestsBean {

        private String aspect;
        private int app_id;

        public String getAspect() {
            return aspect;
        }

        public void setAspect(String aspect) {
            this.aspect = aspect;
        }

        public int getApp_id() {
            return app_id;
        }

        public void setApp_id(int app_id) {
            this.app_id = app_id;
        }
    }
}
