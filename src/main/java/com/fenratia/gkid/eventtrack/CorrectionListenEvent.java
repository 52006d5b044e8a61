package com.fenratia.gkid.eventtrack;

import com.fenratia.gkid.ui.base.BaseEvent;

/**
 * SpeakCorrect event: the child listened to a correction for duration seconds.
 */
public class CorrectionListenEvent extends BaseEvent {
    private String action = "listen";
    private int request_id;
    private double duration;

    public CorrectionListenEvent(int request_id, double duration) {
        this.request_id = request_id;
        this.duration = duration;
    }
}
