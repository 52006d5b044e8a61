/*
 * Body of getWxPayNotify and getWxPayNotifyExt, holding only the prepay_id, which the single
 * constructor requires up front.
 */
package com.fenratia.gkid.network.user;

public class WxPayNotifyReq {

    /**
     * prepay_id : example_prepay_id
     */

    private String prepay_id;

    public WxPayNotifyReq(String prepay_id) {
        this.prepay_id = prepay_id;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public void setPrepay_id(String prepay_id) {
        this.prepay_id = prepay_id;
    }
}
