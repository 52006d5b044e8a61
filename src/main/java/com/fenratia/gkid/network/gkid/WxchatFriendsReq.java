/*
 * Request holding a report id; setReport_id returns this, so an instance can be created and filled
 * in one expression.
 */
package com.fenratia.gkid.network.gkid;

public class WxchatFriendsReq {
    private String report_id;

    public String getReport_id() {
        return report_id;
    }

    public WxchatFriendsReq setReport_id(String report_id) {
        this.report_id = report_id;
        return this;
    }
}
