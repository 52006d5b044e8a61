/*
 * When playback completes, it moves to the UI thread and calls stopPlayAudio(true), doing nothing
 * if the activity is finishing.
 */
package com.fenratia.gkid.ui.correction;

import android.media.MediaPlayer;

import com.fenratia.gkid.utils.LogUtil;

class CorrectionActivity$5 implements MediaPlayer.OnCompletionListener {

    final CorrectionActivity correctionActivity;


    CorrectionActivity$5(CorrectionActivity correctionActivity) {
        this.correctionActivity = correctionActivity;
    }


    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        LogUtil.d("CorrectionActivity", "onCompletion() called with: mp = [" + mediaPlayer + "]");
        // Checked both before posting and inside the runnable, because the activity can start
        // finishing in between.
        if (correctionActivity.isFinishing()) {
            return;
        }
        correctionActivity.runOnUiThread(() -> {
            if (correctionActivity.isFinishing()) {
                return;
            }
            // true marks a normal end of playback, whereas the error listener passes false.
            correctionActivity.stopPlayAudio(true);
        });
    }
}
