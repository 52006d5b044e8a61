/*
 * Pairs a song with a playing flag, both set once by the constructor and read through getters; no
 * method here changes them.
 */
package com.fenratia.media.event;

import com.fenratia.gkid.network.fm.FmAllRsp;

public class FmPlayStatusChangeEvent {

    private FmAllRsp.DataBean.Song song;

    public boolean isPlaying() {
        return isPlaying;
    }

    private boolean isPlaying;

    /**
     * Stores both arguments as given, with no null check on song.
     */
    public FmPlayStatusChangeEvent(FmAllRsp.DataBean.Song song,boolean isPlaying) {
        this.song = song;
        this.isPlaying = isPlaying;
    }

    public FmAllRsp.DataBean.Song getSong() {
        return song;
    }
}
