/*
 * Request holding one correction id, which the constructor stores as passed, null included.
 */
package com.fenratia.gkid.network.gkid;

public class UserAckReq {
    private String correction_id;

    public UserAckReq(String correction_id) {
        this.correction_id = correction_id;
    }

    public String getCorrection_id() {
        return correction_id;
    }

    public void setCorrection_id(String correction_id) {
        this.correction_id = correction_id;
    }
}
