/*
 * Every playing method runs under the helper's lock and goes through newPlayer, which releases the
 * previous player before making the next one, so mediaPlayer is always the latest player or null.
 * Playback prepares synchronously, and any failure to load or start goes to onStartFailed, which
 * hands it to the caller's listeners. pause and resume keep the paused flag in step with the
 * player, and stop is the only place a player is released.
 */
package com.fenratia.gkid.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.fenratia.gkid.utils.LogUtil;

/**
 * 全局唯一的音频播放器，一次只播一个文件：开始新的播放会先停掉上一个。
 * 播放完成后播放器保留到下一次播放或 stop，以便读取进度和时长。
 */
public class MediaPlayerHelper {

    private static final String TAG = "MediaPlayerHelper";
    private static volatile MediaPlayerHelper instance = null;

    /**
     * 播放用的音频流，音量键也调节这一路
     */
    private final int audioStreamType = AudioManager.STREAM_MUSIC;
    private MediaPlayer mediaPlayer;
    /**
     * True only between a pause of a playing player and the next resume or stop.
     */
    private boolean paused = false;

    public static MediaPlayerHelper getInstance() {
        if (instance == null) {
            synchronized (MediaPlayerHelper.class) {
                if (instance == null) {
                    instance = new MediaPlayerHelper();
                }
            }
        }
        return instance;
    }

    private MediaPlayerHelper() {
    }

    public int getAudioStreamType() {
        return audioStreamType;
    }

    public synchronized MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void playFile(Context context, String filePath, MediaPlayer.OnCompletionListener completionListener) {
        playFile(context, filePath, completionListener, null);
    }

    public synchronized void playFile(Context context, String filePath, MediaPlayer.OnCompletionListener completionListener, MediaPlayer.OnErrorListener errorListener) {
        LogUtil.d(TAG, "playFile: " + filePath);
        MediaPlayer player = newPlayer(completionListener, errorListener);
        try {
            player.setDataSource(filePath);
            // prepare blocks the calling thread, with the lock held, until the file is loaded.
            start(player);
        } catch (Exception e) {
            onStartFailed(player, e, completionListener, errorListener);
        }
    }

    public synchronized void playAsserts(Context context, String assetName, MediaPlayer.OnCompletionListener completionListener) {
        LogUtil.d(TAG, "playAsserts: " + assetName);
        MediaPlayer player = newPlayer(completionListener, null);
        try {
            // If openFd throws, the exception goes to onStartFailed like any other start failure.
            AssetFileDescriptor afd = context.getAssets().openFd(assetName);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor is closed once setDataSource has taken it, before prepare.
            afd.close();
            start(player);
        } catch (Exception e) {
            onStartFailed(player, e, completionListener, null);
        }
    }

    /**
     * 停掉上一个播放，建一个挂好回调的新播放器
     */
    private MediaPlayer newPlayer(MediaPlayer.OnCompletionListener completionListener, MediaPlayer.OnErrorListener errorListener) {
        stop();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(audioStreamType);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        return mediaPlayer;
    }

    private void start(MediaPlayer player) throws Exception {
        player.prepare();
        player.start();
    }

    /**
     * 与 MediaPlayer 自身的约定一致：错误没被 errorListener 处理时，也回调 completionListener
     */
    private void onStartFailed(MediaPlayer player, Exception e, MediaPlayer.OnCompletionListener completionListener, MediaPlayer.OnErrorListener errorListener) {
        LogUtil.e(TAG, "play failed", e);
        // With an errorListener that returns true, only that listener is called; if it returns
        // false or there is none, completionListener runs instead, so a caller waiting for
        // completion is not left hanging.
        boolean handled = errorListener != null && errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        if (!handled && completionListener != null) {
            // The failed player stays in mediaPlayer until the next play or stop releases it,
            // which is why the getters catch IllegalStateException.
            completionListener.onCompletion(player);
        }
    }

    public synchronized boolean isPlaying() {
        try {
            // isPlaying can throw IllegalStateException on a player in an error or uninitialized
            // state, and that counts as not playing.
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized void pause() {
        // A finished or already paused player is left alone, so paused stays false for a file that
        // has ended.
        if (isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    public synchronized void resume() {
        // Continues from where pause stopped, and does nothing without an earlier pause.
        if (paused && mediaPlayer != null) {
            mediaPlayer.start();
            paused = false;
        }
    }

    public synchronized void stop() {
        paused = false;
        if (mediaPlayer != null) {
            try {
                // stop throws IllegalStateException in some states, such as a player that never
                // prepared; the exception is logged and the player is still released.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                LogUtil.e(TAG, e);
            }
            mediaPlayer.release();
            // A released player cannot be reused, so the field is cleared right away.
            mediaPlayer = null;
        }
    }

    /**
     * 当前播放位置（毫秒），没有播放器时为 0
     */
    public synchronized int getCurrentPosition() {
        try {
            return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * 当前文件时长（毫秒），没有播放器时为 0
     */
    public synchronized int getDuration() {
        try {
            return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }
}
