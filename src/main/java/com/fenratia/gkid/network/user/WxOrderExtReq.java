package com.fenratia.gkid.network.user;

/**
 * Order of a purchase made on an H5 page (NewYearPurchaseActivity); the same body serves WeChat and Alipay.
 */
public class WxOrderExtReq {

    private String purchase_type;
    private String origin;
    private String channel;
    private String device_id;

    public String getPurchase_type() {
        return purchase_type;
    }

    public void setPurchase_type(String purchase_type) {
        this.purchase_type = purchase_type;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}
