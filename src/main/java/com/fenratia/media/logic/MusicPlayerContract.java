/*
 * Defines the two sides of the music player screen: the presenter notifies a View about service
 * binding, errors, play state, the current song and play mode, and the view drives a Presenter to
 * bind the playback service and query it.
 */
package com.fenratia.media.logic;

import androidx.annotation.Nullable;

import com.fenratia.gkid.network.fm.FmAllRsp;
import com.fenratia.media.player.PlayMode;
import com.fenratia.media.player.PlaybackService;

public interface MusicPlayerContract {

    public interface View {

        /**
         * In MusicPlayerPresenter, fromBound is true from the connection callback and false when
         * setView attaches a view.
         */
        void onPlaybackServiceBound(PlaybackService service, boolean fromBound);
        void onPlaybackServiceUnbound();

        void handleError(Throwable error);

        void updatePlayToggle(boolean play);

        void onSongUpdated(@Nullable FmAllRsp.DataBean.Song song);

        void updatePlayMode(PlayMode mode);

    }

    public interface Presenter {
        void setView(MusicPlayerContract.View view);

        void bindPlaybackService();

        void unbindPlaybackService();

        FmAllRsp.DataBean.Song getPlayingSong();

        boolean isPlaying();

        void retrieveLastPlayMode();

        void subscribe();

        void unsubscribe();
    }
}
