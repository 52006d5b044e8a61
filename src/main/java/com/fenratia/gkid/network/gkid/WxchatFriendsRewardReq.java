/*
 * Request holding a report id; setReport_id returns the same object, so creation and setting chain
 * in one expression.
 */
package com.fenratia.gkid.network.gkid;

public class WxchatFriendsRewardReq {
    private String report_id;

    public String getReport_id() {
        return report_id;
    }

    public WxchatFriendsRewardReq setReport_id(String report_id) {
        this.report_id = report_id;
        return this;
    }
}
