/*
 * Request holding a phone number and sms code, both set by the constructor.
 */
package com.fenratia.gkid.network.user;

public class LoginReq {

  public String phone;

  public String sms_code;

  public LoginReq(String phone, String code) {
    this.phone = phone;
    this.sms_code = code;
  }

}
