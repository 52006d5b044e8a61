package com.fenratia.media.model;

import androidx.annotation.Nullable;

import com.fenratia.gkid.network.fm.FmAllRsp;
import com.fenratia.media.player.PlayMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The FM songs in play order, the index of the one playing and the play mode. The song list is
 * mutable: Player replaces its content in place.
 */
public class PlayList {

    public static final int NO_POSITION = -1;

    private List<FmAllRsp.DataBean.Song> songs = new ArrayList<>();
    private int playingIndex = NO_POSITION;
    private PlayMode playMode = PlayMode.getDefault();

    public PlayList() {
    }

    public PlayList(FmAllRsp.DataBean.Song song) {
        songs.add(song);
    }

    public static PlayList fromSongs(List<FmAllRsp.DataBean.Song> songs) {
        PlayList playList = new PlayList();
        if (songs != null) {
            playList.songs.addAll(songs);
        }
        return playList;
    }

    public List<FmAllRsp.DataBean.Song> getSongs() {
        return songs;
    }

    public int getNumOfSongs() {
        return songs.size();
    }

    public int getPlayingIndex() {
        return playingIndex;
    }

    public void setPlayingIndex(int playingIndex) {
        this.playingIndex = playingIndex;
    }

    @Nullable
    public FmAllRsp.DataBean.Song getCurrentSong() {
        if (playingIndex >= 0 && playingIndex < songs.size()) {
            return songs.get(playingIndex);
        }
        return null;
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(PlayMode playMode) {
        this.playMode = playMode == null ? PlayMode.getDefault() : playMode;
    }

    /**
     * Ready to play when there is a song; an index outside the list falls back to the first song.
     */
    public boolean prepare() {
        if (songs.isEmpty()) {
            return false;
        }
        if (playingIndex < 0 || playingIndex >= songs.size()) {
            playingIndex = 0;
        }
        return true;
    }

    /**
     * fromComplete: asked because a song ended. Then LIST mode has nothing after the last song;
     * a tap on "next" always wraps around.
     */
    public boolean hasNext(boolean fromComplete) {
        if (songs.isEmpty()) {
            return false;
        }
        return !(fromComplete && playMode == PlayMode.LIST && playingIndex >= songs.size() - 1);
    }

    public FmAllRsp.DataBean.Song next() {
        playingIndex = playingIndex + 1 >= songs.size() ? 0 : playingIndex + 1;
        return getCurrentSong();
    }

    public boolean hasLast() {
        return !songs.isEmpty();
    }

    public FmAllRsp.DataBean.Song last() {
        playingIndex = playingIndex - 1 < 0 ? songs.size() - 1 : playingIndex - 1;
        return getCurrentSong();
    }
}
