package com.fenratia.gkid.network.user;

/**
 * Moves the account from old_phone to new_phone; sms_code was sent to new_phone.
 */
public class PhoneTransferReq {

    private String old_phone;
    private String new_phone;
    private String sms_code;

    public PhoneTransferReq(String old_phone, String new_phone, String sms_code) {
        this.old_phone = old_phone;
        this.new_phone = new_phone;
        this.sms_code = sms_code;
    }
}
