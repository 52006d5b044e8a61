/*
 * Shared fields of every message sent on the evaluation socket; subclasses add their own, and Gson
 * writes both sets into one JSON object. There are only setters, so these values leave only
 * through serialization. save, being a primitive, is always sent, as false when never set.
 */
package com.fenratia.gkid.audio;

/**
 * 评测 WebSocket 上发送的文本消息的公共字段。Gson 按字段名序列化，为 null 的字段不发送。
 */
public class MsgReq {
    private String gkidno;
    /**
     * 是否存储录音
     */
    private boolean save;
    private String session_type;
    private String uid;
    private String version;
    /**
     * 设备特性参数的 json（FeatureReq）
     */
    private String raw_json_param;

    public void setGkidno(String gkidno) {
        this.gkidno = gkidno;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public void setSession_type(String session_type) {
        this.session_type = session_type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setRaw_json_param(String raw_json_param) {
        this.raw_json_param = raw_json_param;
    }
}
