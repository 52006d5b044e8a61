/*
 * Connects recorder callbacks to the correction screen. Starting a recording notifies the activity
 * and starts the volume helper. Each audio frame feeds that helper, and its reading is posted to
 * both microphone level views on the UI thread. Stopping either hands the WAV path to the activity
 * or deletes it, depending on the activity's sendRecord flag.
 */
package com.fenratia.gkid.ui.correction;

import com.fenratia.gkid.audio.RecordFileHelper;
import com.fenratia.gkid.audio.RecordVolumeHelper;
import com.fenratia.gkid.utils.FileUtils;
import com.fenratia.gkid.utils.LogUtil;

class CorrectionActivity$1 extends RecordFileHelper {

    final CorrectionActivity correctionActivity;
    /**
     * Fed by every frame in onFrame; its getVolume reading drives the micBlue and micRed levels.
     */
    private RecordVolumeHelper volumeHelper = new RecordVolumeHelper();


    CorrectionActivity$1(CorrectionActivity correctionActivity) {
        this.correctionActivity = correctionActivity;
    }


    @Override
    public void onStart() {
        super.onStart();
        correctionActivity.onRecordStart();
        volumeHelper.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d("CorrectionActivity", "onStop() called" + " sendRecord = " + correctionActivity.sendRecord);
        // sendRecord decides the recording's fate: true passes the WAV path to onRecorded, false
        // deletes that path.
        if (correctionActivity.sendRecord) {
            correctionActivity.onRecorded(getWavPath());
        } else {
            FileUtils.deleteDirectory(getWavPath());
        }
    }

    @Override
    public boolean onFrame(byte[] data, int length) {
        volumeHelper.onFrame(data, length);
        // The volume is read on the recording callback's thread and captured as a local, so the
        // posted lambda shows this frame's level.
        int volume = volumeHelper.getVolume();
        correctionActivity.runOnUiThread(() -> {
            LogUtil.d("CorrectionActivity", "onFrame");
            // Frames can still arrive while the activity is finishing, so view updates are skipped
            // then.
            if (correctionActivity.isFinishing()) {
                return;
            }
            correctionActivity.micBlue.setLevel(volume);
            correctionActivity.micRed.setLevel(volume);
        });
        // The base class result is returned unchanged.
        return super.onFrame(data, length);
    }
}
