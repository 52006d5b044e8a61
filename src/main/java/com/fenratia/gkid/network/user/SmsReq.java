/*
 * Request carrying one phone number in the public phoneNo field.
 */
package com.fenratia.gkid.network.user;

public class SmsReq {
  public String phoneNo;
  public SmsReq(String phone) {
    this.phoneNo = phone;
  }
}
