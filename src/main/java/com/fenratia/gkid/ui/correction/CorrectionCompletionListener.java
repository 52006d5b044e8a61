/*
 * Stops the correction list screen's audio when playback ends. The stop runs on the UI thread and
 * is skipped if the activity is finishing. It passes true, where the error listener passes false.
 */
package com.fenratia.gkid.ui.correction;

import android.media.MediaPlayer;

import com.fenratia.gkid.utils.LogUtil;

class CorrectionCompletionListener implements MediaPlayer.OnCompletionListener {
    final CorrectionListActivity activity;

    CorrectionCompletionListener(CorrectionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtil.d("CorrectionListActivity", "onCompletion() called with: mp = [" + mp + "]");
        if (activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> {
            // Checked again because the activity may start finishing after the task is posted but
            // before it runs.
            if (CorrectionCompletionListener.this.activity.isFinishing()) {
                return;
            }
            CorrectionCompletionListener.this.activity.stopPlayAudio(true);
        });
    }
}
