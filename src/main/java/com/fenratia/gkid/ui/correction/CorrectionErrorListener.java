/*
 * Stops the correction list screen's audio on the UI thread when the player reports an error,
 * unless the activity is finishing.
 */
package com.fenratia.gkid.ui.correction;

import android.media.MediaPlayer;

import com.fenratia.gkid.utils.LogUtil;

class CorrectionErrorListener implements MediaPlayer.OnErrorListener {
    final CorrectionListActivity activity;

    CorrectionErrorListener(CorrectionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.d("CorrectionListActivity", "onError() called with: mp = [" + mp + "], what = [" + what + "], extra = [" + extra + "]");
        if (activity.isFinishing()) {
            return false;
        }
        activity.runOnUiThread(() -> {
            if (CorrectionErrorListener.this.activity.isFinishing()) {
                return;
            }
            // False here marks the error path, where the completion listener passes true.
            CorrectionErrorListener.this.activity.stopPlayAudio(false);
        });
        // Returning false means the error is not handled, so MediaPlayer also calls its
        // OnCompletionListener if one is set.
        return false;
    }
}
