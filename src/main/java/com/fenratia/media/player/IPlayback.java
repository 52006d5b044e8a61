package com.fenratia.media.player;

import androidx.annotation.Nullable;

import com.fenratia.gkid.network.fm.FmAllRsp;
import com.fenratia.media.model.PlayList;

/**
 * What an FM player offers: play a list or a song, move through it, pause, seek, change the mode,
 * and tell registered callbacks about every switch and state change.
 */
public interface IPlayback {

    boolean isPlaying();

    boolean play();

    boolean play(FmAllRsp.DataBean.Song song);

    boolean play(PlayList list);

    boolean play(PlayList list, int startIndex);

    boolean playLast();

    boolean playNext();

    boolean pause();

    /**
     * Position of the playing song in milliseconds.
     */
    int getProgress();

    boolean seekTo(int progress);

    void setPlayList(PlayList list);

    void setPlayMode(PlayMode playMode);

    @Nullable
    FmAllRsp.DataBean.Song getPlayingSong();

    void registerCallback(Callback callback);

    void unregisterCallback(Callback callback);

    void removeCallbacks();

    void releasePlayer();

    interface Callback {

        void onSwitchLast(@Nullable FmAllRsp.DataBean.Song last);

        void onSwitchNext(@Nullable FmAllRsp.DataBean.Song next);

        /**
         * next is the song that starts after the finished one, or null when nothing follows.
         */
        void onComplete(@Nullable FmAllRsp.DataBean.Song next);

        void onPlayStatusChanged(boolean isPlaying);
    }
}
