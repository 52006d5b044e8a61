package com.fenratia.gkid.eventtrack;

import com.fenratia.gkid.ui.base.BaseEvent;

/**
 * SpeakCorrect event on one correction: action is what the child did (e.g. "enter_detail") and
 * request_id the correction request it was done on.
 */
public class CorrectionEvent extends BaseEvent {
    private String action;
    private int request_id;

    public CorrectionEvent(String action, int request_id) {
        this.action = action;
        this.request_id = request_id;
    }
}
