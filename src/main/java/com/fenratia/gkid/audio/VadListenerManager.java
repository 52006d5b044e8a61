/*
 * Sends a voice-detection event to the registered listeners, passing p only to those that are
 * VadListener instances.
 */
package com.fenratia.gkid.audio;

import android.util.Log;

/**
 * 语音活动检测监听器的管理器
 */
public class VadListenerManager extends RecordListenerManager {

    private static final String TAG = "VadListenerManager";

    public void onVoiceDetected(float p) {
        Log.i(TAG, "onVoiceDetected: ");
        // The loop runs over an array copy, so listeners added or removed during a callback do not
        // disturb it.
        for (RecordListener listener : listeners.toArray(new RecordListener[0])) {
            if (listener instanceof VadListener) {
                ((VadListener) listener).onVoiceStart(p);
            }
        }
    }
}
