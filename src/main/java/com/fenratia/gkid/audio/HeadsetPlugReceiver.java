/*
 * Reacts only to the headset plug broadcast. Each plug event re-routes playback through setSpeaker
 * and, when a FeatureManager was set, asks it for the feature settings again. The static helpers
 * work without any receiver instance.
 */
package com.fenratia.gkid.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.widget.Toast;

import com.fenratia.gkid.network.FeatureManager;
import com.fenratia.gkid.utils.LogUtil;

/**
 * 耳机插拔监听：插拔后重新设置外放，并按是否戴耳机重新应用录音丢弃时长（FeatureManager）。
 * 在 onResume 注册、onPause 注销。
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

    private static final String TAG = "HeadsetPlugReceiver";

    private FeatureManager featureManager;
    /**
     * Guards register and unregister so repeated calls do nothing, because unregistering a
     * receiver that was never registered throws IllegalArgumentException.
     */
    private boolean registered = false;

    public HeadsetPlugReceiver() {
    }

    /**
     * @param speakerNow true 时立即按当前耳机状态设置外放
     */
    public HeadsetPlugReceiver(Context context, boolean speakerNow) {
        if (speakerNow) {
            setSpeaker(context);
        }
    }

    public void setFeatureManager(FeatureManager featureManager) {
        this.featureManager = featureManager;
    }

    /**
     * 耳机插拔广播是粘性广播，注册时会立即收到一次当前状态
     */
    public void register(Context context) {
        if (!registered) {
            context.registerReceiver(this, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
            registered = true;
        }
    }

    public void unregister(Context context) {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Filters out any other intent delivered to this receiver.
        if (!AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            return;
        }
        // -1 is logged when the intent has no state extra.
        LogUtil.i(TAG, "headset state: " + intent.getIntExtra("state", -1));
        setSpeaker(context);
        if (featureManager != null) {
            // Without a FeatureManager only the speaker routing changes.
            featureManager.getFeature(context);
        }
    }

    /**
     * 有线耳机或蓝牙耳机
     */
    public static boolean isHeadsetConnected(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Bluetooth counts only through A2DP, so a Bluetooth device connected without A2DP leaves
        // the speaker on.
        return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
    }

    /**
     * 没戴耳机时用扬声器外放，戴耳机时关闭外放
     */
    public static void setSpeaker(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean speakerOn = !isHeadsetConnected(context);
        audioManager.setSpeakerphoneOn(speakerOn);
        LogUtil.i(TAG, "setSpeaker: " + speakerOn);
    }

    /**
     * 媒体音量为 0 时提示调大音量
     */
    public static void checkVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            Toast.makeText(context, "音量已关闭，请调大音量", Toast.LENGTH_SHORT).show();
        }
    }
}
