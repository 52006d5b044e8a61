// Stand-in for PLDroidPlayer's PLMediaPlayer (com.pili.pldroid.player), which no registry serves: Android's
// MediaPlayer, with a start() during preparation played as soon as the source is ready.
package com.pili.pldroid.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;

import java.io.IOException;

public class PLMediaPlayer {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private PLOnPreparedListener onPreparedListener;
    private PLOnCompletionListener onCompletionListener;
    private PLOnErrorListener onErrorListener;
    private boolean prepared;
    private boolean startWhenPrepared;
    private long prepareStartMillis;

    /**
     * The Context and the AVOptions go unused here, unlike PLDroidPlayer, whose player is
     * configured from these options.
     */
    public PLMediaPlayer(Context context, AVOptions options) {
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared((int) (SystemClock.elapsedRealtime() - prepareStartMillis));
            }
            if (startWhenPrepared) {
                startWhenPrepared = false;
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            startWhenPrepared = false;
            return onErrorListener != null && onErrorListener.onError(what);
        });
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        onErrorListener = listener;
    }

    /** Drops the source played before, if any. */
    public void setDataSource(String path) throws IOException {
        mediaPlayer.reset();
        prepared = false;
        startWhenPrepared = false;
        mediaPlayer.setDataSource(path);
    }

    public void prepareAsync() {
        prepareStartMillis = SystemClock.elapsedRealtime();
        mediaPlayer.prepareAsync();
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        startWhenPrepared = false;
        if (prepared) {
            prepared = false;
            mediaPlayer.stop();
        }
    }

    public void seekTo(long msec) {
        if (prepared) {
            mediaPlayer.seekTo((int) msec);
        }
    }

    public void release() {
        prepared = false;
        startWhenPrepared = false;
        mediaPlayer.release();
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }
}
