/*
 * Holds one schedule id string, passed in and left public and mutable.
 */
package com.fenratia.gkid.ui.correction;

public class CorrectionReqEvent {
    public String schedule_id;

    public CorrectionReqEvent(String schedule_id) {
        this.schedule_id = schedule_id;
    }
}
