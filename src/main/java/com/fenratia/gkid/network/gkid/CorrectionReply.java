/*
 * Holds a request id, a recording URL with its length in milliseconds, and the correction_id it
 * belongs to, with plain getters and setters.
 */
package com.fenratia.gkid.network.gkid;

public class CorrectionReply {

    private int request_id;
    private String url;
    /**
     * Milliseconds as an int; for example, 4500 is a 4.5-second recording.
     */
    private int record_length_ms;
    private String correction_id;

    public int getRequest_id() {
        return request_id;
    }

    public void setRequest_id(int request_id) {
        this.request_id = request_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRecord_length_ms() {
        return record_length_ms;
    }

    public void setRecord_length_ms(int record_length_ms) {
        this.record_length_ms = record_length_ms;
    }

    public String getCorrection_id() {
        return correction_id;
    }

    public void setCorrection_id(String correction_id) {
        this.correction_id = correction_id;
    }
}
