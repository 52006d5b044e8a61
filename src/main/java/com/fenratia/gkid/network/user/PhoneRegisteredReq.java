/*
 * Request body holding one phone number, which is fixed in the constructor.
 */
package com.fenratia.gkid.network.user;

public class PhoneRegisteredReq {

    private String phone;

    public PhoneRegisteredReq(String phone) {
        this.phone = phone;
    }
}
