package app.unity.callbacks;

import android.media.MediaPlayer;

import com.fenratia.gkid.utils.LogUtil;

/**
 * Notes the end of a teacher audio file played for the engine.
 */
public class PlayAudioListener implements MediaPlayer.OnCompletionListener {
    private final String fileName;

    public PlayAudioListener(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        LogUtil.d("UnityPlayerActivity", "PlayAudio() completed: fileName = [" + fileName + "]");
    }
}
