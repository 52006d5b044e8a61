/*
 * Gson sends text as a JSON array of strings and target as a string, next to the shared MsgReq
 * fields.
 */
package com.fenratia.gkid.audio;

import java.util.List;

/**
 * 选词（decode bias）连接的第一条消息：候选词列表和目标词。
 */
public class MsgBiasReq extends MsgReq {
    private List<String> text;
    private String target;

    public void setText(List<String> text) {
        this.text = text;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
