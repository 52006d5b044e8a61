/*
 * Base for activities that play audio. It ties a headset receiver to the activity's visible
 * lifetime and re-applies audio routing whenever the volume changes. initData creates the
 * receiver, onResume registers it and onPause unregisters it, so initData must run before the
 * first onResume or the field is still null. Volume keys are handled here instead of by the
 * system, so the same routing, logging and volume check run after each step.
 */
package com.fenratia.gkid.ui.base;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fenratia.gkid.audio.HeadsetPlugReceiver;
import com.fenratia.gkid.utils.LogUtil;

public abstract class BaseAudioActivity extends BaseActivity {

    private static final String TAG = "BaseAudioActivity";

    /**
     * Created once in initData with the application context. It is public, so subclasses can reach
     * it.
     */
    public HeadsetPlugReceiver headsetPlugReceiver;

    @Override
    public void initData(Bundle savedInstanceState) {
        headsetPlugReceiver = new HeadsetPlugReceiver(getApplicationContext(), false);
        HeadsetPlugReceiver.setSpeaker(getApplicationContext());
        LogUtil.logMusicVolumn(getApplicationContext(), TAG);
        HeadsetPlugReceiver.checkVolume(getApplicationContext());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys move the music stream by one step and show the system volume panel,
        // then rerun the sequence from initData. Returning true consumes the key, so super never
        // sees it.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            HeadsetPlugReceiver.setSpeaker(getApplicationContext());
            LogUtil.logMusicVolumn(getApplicationContext(), TAG);
            HeadsetPlugReceiver.checkVolume(getApplicationContext());
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
            HeadsetPlugReceiver.setSpeaker(getApplicationContext());
            LogUtil.logMusicVolumn(getApplicationContext(), TAG);
            HeadsetPlugReceiver.checkVolume(getApplicationContext());
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        headsetPlugReceiver.unregister(getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        headsetPlugReceiver.register(getApplicationContext());
    }
}
