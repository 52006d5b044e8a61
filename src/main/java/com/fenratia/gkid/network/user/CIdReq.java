/*
 * Request body of six strings that registers the push client id together with the device id, the
 * account number and the app's type, version and channel. Every field is set through its setter,
 * and none is checked.
 */
package com.fenratia.gkid.network.user;

/**
 * Binds this device's push client id to the signed-in account.
 */
public class CIdReq {

    private String push_cid;
    private String device_id;
    /**
     * gkidno is a String here but an int in LoginRsp.User, so a caller filling it from the login
     * reply must convert it, for example 12345 to "12345".
     */
    private String gkidno;
    private String app_type;
    private String app_version;
    private String app_channel;

    public String getPush_cid() {
        return push_cid;
    }

    public void setPush_cid(String push_cid) {
        this.push_cid = push_cid;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getGkidno() {
        return gkidno;
    }

    public void setGkidno(String gkidno) {
        this.gkidno = gkidno;
    }

    public String getApp_type() {
        return app_type;
    }

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getApp_channel() {
        return app_channel;
    }

    public void setApp_channel(String app_channel) {
        this.app_channel = app_channel;
    }
}
