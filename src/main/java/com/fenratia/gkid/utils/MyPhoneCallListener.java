/*
 * Reports phone call state changes from TelephonyManager to a CallListener. After `register`
 * stores the listener and subscribes to call-state events, only the idle state is forwarded, as
 * onCallFinished. Off-hook and ringing are only logged, so nothing in this class calls onCalling
 * or onCallRinging. `unregister` stops the events by listening with LISTEN_NONE on the same
 * instance.
 */
package com.fenratia.gkid.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class MyPhoneCallListener extends PhoneStateListener {

    public CallListener callListener;

    public MyPhoneCallListener() {
    }

    private static final String TAG = "MyPhoneCallListener";
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // A transition to IDLE, the end of a call, is the only state that reaches callListener.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                LogUtil.d(TAG, "电话挂断...");
                callListener.onCallFinished();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                LogUtil.d(TAG, "正在通话...");
                break;

            case TelephonyManager.CALL_STATE_RINGING:
                LogUtil.d(TAG, "电话响铃");
                break;
        }
        super.onCallStateChanged(state, incomingNumber);
    }

    /**
     * Stores the listener before subscribing so it is set when the first state event arrives.
     * Exceptions from listen are swallowed silently.
     */
    public void register(Context context,CallListener callListener){
        TelephonyManager mTManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (mTManager != null) {
            try {
                setCallListener(callListener);
                mTManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (Exception e) {
            }
        }
    }

    public void setCallListener(CallListener callListener) {
        this.callListener = callListener;
    }

    /**
     * Must be given this same instance's registration to undo. Passing LISTEN_NONE removes all
     * call-state callbacks for this listener.
     */
    public void unregister(Context context){

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                tm.listen(this, PhoneStateListener.LISTEN_NONE);
            } catch (Exception e) {
            }

        }

    }

    public interface CallListener{
        void onCalling();

        void onCallRinging();

        void onCallFinished();
    }
}
