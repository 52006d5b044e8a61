/*
 * When playback fails, it logs the error codes and calls stopPlayAudio(false) on the UI thread
 * unless the activity is finishing.
 */
package com.fenratia.gkid.ui.correction;

import android.media.MediaPlayer;

import com.fenratia.gkid.utils.LogUtil;

class CorrectionActivity$6 implements MediaPlayer.OnErrorListener {

    final CorrectionActivity correctionActivity;


    CorrectionActivity$6(CorrectionActivity correctionActivity) {
        this.correctionActivity = correctionActivity;
    }


    @Override
    public boolean onError(final MediaPlayer mediaPlayer, int what, int extra) {
        LogUtil.d("CorrectionActivity", "onError() called with: mp = [" + mediaPlayer + "], what = [" + what + "], extra = [" + extra + "]");
        if (correctionActivity.isFinishing()) {
            return false;
        }
        correctionActivity.runOnUiThread(() -> {
            if (correctionActivity.isFinishing()) {
                return;
            }
            correctionActivity.stopPlayAudio(false);
        });
        // Returning false reports the error as unhandled, so MediaPlayer then also calls its
        // OnCompletionListener, if one is set.
        return false;
    }
}
