package com.fenratia.gkid.network.user;

public class SmsRsp {
  /**
   * Stays false when the key is absent from the response.
   */
  public boolean isOk;
  public String msg;

  /**
   * Another name for isOk, as the sms screens read it.
   */
  public boolean isSuccess() {
    return isOk;
  }

  public String getMsg() {
    return msg;
  }
}
