/*
 * Fans out each recorder callback to every registered listener, so one recording can feed several
 * consumers. Listeners are kept in a synchronized set. Each dispatch loops over an array copy of
 * the set, so a listener may add or remove listeners during a callback without breaking the loop.
 * onFrame calls every listener and reports false if any of them returned false.
 */
package com.fenratia.gkid.audio;

import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class RecordListenerManager implements RecordListener {
    private static final String TAG = "RecordListenerManager";
    /**
     * A HashSet, so adding a listener that is already present returns false and does not cause
     * double delivery.
     */
    protected Set<RecordListener> listeners = Collections.synchronizedSet(new HashSet<RecordListener>());

    public boolean add(RecordListener listener) {
        return listeners.add(listener);
    }

    public boolean remove(RecordListener listener) {
        return listeners.remove(listener);
    }

    public void clear() {
        listeners.clear();
    }

    public int size() {
        return listeners.size();
    }

    @Override
    public void onStart(float discardRate) {
        Log.i(TAG, "onStart: ");
        // Iterating a snapshot keeps the set lock off while listeners run and tolerates changes
        // made from inside a callback.
        for (RecordListener l : listeners.toArray(new RecordListener[0])) {
            l.onStart(discardRate);
        }
    }

    @Override
    public void onStart() {
        for (RecordListener l : listeners.toArray(new RecordListener[0])) {
            l.onStart();
        }
    }

    @Override
    public void onStop() {
        for (RecordListener l : listeners.toArray(new RecordListener[0])) {
            l.onStop();
        }
    }

    @Override
    public void onError(Exception e) {
        for (RecordListener l : listeners.toArray(new RecordListener[0])) {
            l.onError(e);
        }
    }

    @Override
    public void onVolume(int volume) {
        for (RecordListener l : listeners.toArray(new RecordListener[0])) {
            l.onVolume(volume);
        }
    }

    @Override
    public boolean onFrame(byte[] buffer, int len) {
        boolean ret = true;
        // Every listener still gets the frame after one has returned false; the false is only
        // collected into ret.
        for (RecordListener l : listeners.toArray(new RecordListener[0])) {
           if (!l.onFrame(buffer, len)) {
               ret = false;
           }
        }
        return ret;
    }
}
