/*
 * Carries the fields of an audio request as a plain bean on top of MsgReq. Each setter overwrites
 * its field without checks, so null strings pass through unchanged.
 */
package com.fenratia.gkid.audio;

/**
 * 音频相关请求
 */
public class MsgAudioReq extends MsgReq {


    /**
     * Kept as an unparsed string, so any JSON in it is passed along exactly as set.
     */
    private String raw_json_param;
    private boolean is_correction;
    private String keywords;
    private String phonemes;
    /**
     * Defaults to "audio", and event_id defaults to "32", unless a setter replaces them; the other
     * strings start null and the booleans false.
     */
    private String event_type = "audio";
    private String event_id = "32";
    /**
     * 是否存储录音
     */
    private boolean save;


    /**
     * Along with the fields below, this stays null until set, since no constructor here fills it.
     */
    private String session_type;
    private String uid;
    private String version;
    private String gkidno;

    public String getGkidno() {
        return gkidno;
    }

    public void setGkidno(String gkidno) {
        this.gkidno = gkidno;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getEvent_type() {
        return event_type;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public boolean isSave() {
        return save;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getSession_type() {
        return session_type;
    }

    public void setSession_type(String session_type) {
        this.session_type = session_type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRaw_json_param() {
        return raw_json_param;
    }

    public void setRaw_json_param(String raw_json_param) {
        this.raw_json_param = raw_json_param;
    }

    /**
     * The getter name comes from the boolean is-prefix pattern applied to is_correction, so the
     * prefix appears twice.
     */
    public boolean isIs_correction() {
        return is_correction;
    }

    public void setIs_correction(boolean is_correction) {
        this.is_correction = is_correction;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getPhonemes() {
        return phonemes;
    }

    public void setPhonemes(String phonemes) {
        this.phonemes = phonemes;
    }
}
