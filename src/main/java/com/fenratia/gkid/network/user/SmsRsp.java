package com.fenratia.gkid.network.user;

public class SmsRsp {
  /**
   * Stays false when the key is absent from the response.
   */
  public boolean isOk;
}
