/*
 * Touch handler for a hold-to-record button in a reminder row. A press checks permission, applies
 * a one-second debounce and starts recording. Dragging more than 10 px above the view clears the
 * hovered flag, and dragging back sets it again. Release or cancel stops the recording, passing
 * the hovered flag. Half a second later the row is removed from its parent and the reminder's
 * record helper is removed from AudioRecordHelper. Pressed marks an active recording and hovered
 * marks the finger still over the button.
 */
package com.fenratia.gkid.ui.correction;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenratia.gkid.audio.AudioRecordHelper;

class CorrectionActivity$CorrectionReminder$2 implements View.OnTouchListener {

    final CorrectionActivity.CorrectionReminder correctionReminder;

    final ViewGroup parent;

    final View row;


    CorrectionActivity$CorrectionReminder$2(CorrectionActivity.CorrectionReminder correctionReminder, ViewGroup viewGroup, View view) {
        this.correctionReminder = correctionReminder;
        this.parent = viewGroup;
        this.row = view;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d("CorrectionActivity", "onTouch() called with: v = [" + v + "], event = [" + event + "]");

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Without permission, the gesture is consumed and pressed stays unset, so a later
                // UP stops nothing.
                if (!correctionReminder.correctionActivity.hasPermission()) {
                    correctionReminder.correctionActivity.requestPermission();
                    return true;
                }

                long now = System.currentTimeMillis();
                // Example: downs at 5000 and 5800 ms differ by 800 and the second is ignored.
                // startMills2 stays at 5000, so a down at 6100 is accepted.
                if (Math.abs(now - correctionReminder.startMills2) < 1000) {
                    return true;
                } else {
                    correctionReminder.startMills2 = now;
                }
                v.setPressed(true);
                v.setHovered(true);
                correctionReminder.onRecordPressed();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Only a press that actually started recording is stopped here. Hovered true means
                // release over the button, false means the finger had moved up.
                if (v.isPressed()) {
                    v.setPressed(false);
                    correctionReminder.onRecordStopped(v.isHovered());
                    v.setHovered(false);
                }
                // Scheduled on every UP or CANCEL, including after an ignored or
                // permission-blocked press.
                parent.postDelayed(() -> {
                    parent.removeView(row);
                    AudioRecordHelper.getInstance().remove(correctionReminder.recordFileHelper2);
                }, 500);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (v.isPressed()) {
                    // Hysteresis: hovered is left only at y below -10 and regained at y of 0 or
                    // more, so y between -10 and 0 keeps the current state.
                    if (v.isHovered() && event.getY() < -10) {
                        v.setHovered(false);
                        correctionReminder.onRecordMoveUp();
                    } else if (!v.isHovered() && event.getY() >= 0) {
                        v.setHovered(true);
                        correctionReminder.onRecordMoveDown();
                    }
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps this listener receiving the rest of the gesture.
        return true;
    }
}
