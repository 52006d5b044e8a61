/*
 * Adds only the finished flag, a primitive that Gson always sends, as false unless it was set.
 */
package com.fenratia.gkid.audio;

/**
 * 音频发送完毕时发出的消息，服务器收到后给出最终结果。
 */
public class MsgFinishReq extends MsgReq {
    private boolean finished;

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
