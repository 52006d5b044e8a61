/*
 * Holds one request id string, passed in and left public and mutable.
 */
package com.fenratia.gkid.ui.correction;

public class CorrectionReplyEvent {
    public String request_id;

    public CorrectionReplyEvent(String request_id) {
        this.request_id = request_id;
    }
}
