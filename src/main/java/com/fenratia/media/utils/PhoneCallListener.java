/*
 * Turns Android call-state changes into calls on one CallListener: idle becomes onCallFinished,
 * ringing becomes onCallRinging, and off-hook becomes onCalling. register stores the listener and
 * starts listening, and unregister stops delivery.
 */
package com.fenratia.media.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneCallListener extends PhoneStateListener {

  public CallListener callListener;

  public PhoneCallListener() {
    super();
  }

  @Override public void onCallStateChanged(int state, String incomingNumber) {
    // Other state values fall through without calling the listener.
    switch (state) {
      case TelephonyManager.CALL_STATE_IDLE:
        callListener.onCallFinished();
        break;
      case TelephonyManager.CALL_STATE_RINGING:
        callListener.onCallRinging();
        break;
      case TelephonyManager.CALL_STATE_OFFHOOK:
        callListener.onCalling();
        break;
    }
    super.onCallStateChanged(state, incomingNumber);
  }

  /**
   * Register listener.
   */
  public void register(Context context, CallListener listener) {
    TelephonyManager telMng = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (telMng != null) {
      try {
        // The listener is stored before listen() so the state report that follows already has a
        // target. Any exception from subscribing is discarded, so register can return without
        // events ever arriving.
        setCallListener(listener);
        telMng.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
      } catch (Exception e) {
      }
    }
  }

  public void setCallListener(CallListener listener) {
    this.callListener = listener;
  }

  /**
   * Unregister listener.
   */
  public void unregister(Context context) {
    TelephonyManager telMng = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (telMng != null) {
      try {
        // LISTEN_NONE stops delivery, but the stored callListener is kept.
        telMng.listen(this, PhoneStateListener.LISTEN_NONE);
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Call state callback.
   */
  public interface CallListener {

    public void onCalling();

    public void onCallRinging();

    public void onCallFinished();
  }
}
