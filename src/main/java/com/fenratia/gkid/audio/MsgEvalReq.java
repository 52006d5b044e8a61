/*
 * Adds the reference text and evaluation options to the shared MsgReq fields, and strings left
 * unset are omitted by Gson.
 */
package com.fenratia.gkid.audio;

/**
 * 评测（含音素评测）连接的第一条消息：参考文本及评测选项。
 */
public class MsgEvalReq extends MsgReq {
    private String text;
    /**
     * A primitive, so it is always sent, as false when never set.
     */
    private boolean is_correction;
    private String keywords;
    private String phonemes;

    public void setText(String text) {
        this.text = text;
    }

    public void setIs_correction(boolean is_correction) {
        this.is_correction = is_correction;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setPhonemes(String phonemes) {
        this.phonemes = phonemes;
    }
}
