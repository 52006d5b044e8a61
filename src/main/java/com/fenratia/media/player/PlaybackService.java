/*
 * Bound service that forwards each IPlayback call to the Player obtained in onCreate and hands
 * itself to clients through LocalBinder. It stores the playing song's name through
 * PreferenceManager in two cases: after a play call that reports success, and whenever its own
 * callback methods report a switch or completion. A phone-call listener pauses playback when a
 * call rings or is taken; nothing resumes it when the call ends. onDestroy undoes both
 * registrations before releasing the player.
 */
package com.fenratia.media.player;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.fenratia.gkid.network.fm.FmAllRsp;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.media.model.PlayList;
import com.fenratia.media.utils.PhoneCallListener;
import com.fenratia.media.utils.PreferenceManager;

/**
 * The FM service: it is the IPlayback that MusicActivity drives, over the process-wide Player, so
 * playback goes on while the service stays bound after the screen closes. It remembers the song
 * it plays (fm.xml "song") and pauses when a call rings or is taken. Stopping the service releases
 * the player.
 */
public class PlaybackService extends Service implements IPlayback, IPlayback.Callback {

    private static final String TAG = "FM";

    /**
     * Returned from every onBind. Clients cast it to LocalBinder and call getService to reach this
     * instance directly, which works only within the same process.
     */
    private final Binder mBinder = new LocalBinder();
    private Player mPlayer;
    private final PhoneCallListener phoneCallListener = new PhoneCallListener();

    public class LocalBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayer = Player.getInstance(this);
        // Registering itself is what routes the Player's switch and completion events into
        // rememberSong.
        mPlayer.registerCallback(this);
        phoneCallListener.register(this, new PhoneCallListener.CallListener() {
            @Override
            public void onCalling() {
                pauseForCall();
            }

            @Override
            public void onCallRinging() {
                pauseForCall();
            }

            @Override
            public void onCallFinished() {
            }
        });
    }

    /**
     * Pauses only when something is playing, so a call during silence changes nothing.
     */
    private void pauseForCall() {
        if (isPlaying()) {
            LogUtil.i(TAG, "phone call: pause");
            pause();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Both listeners are removed before the player is released, so neither reaches this
        // service after it.
        phoneCallListener.unregister(this);
        mPlayer.unregisterCallback(this);
        releasePlayer();
        super.onDestroy();
    }

    private void rememberSong(FmAllRsp.DataBean.Song song) {
        // A null song, such as onComplete's when nothing follows, leaves the stored name
        // untouched.
        if (song != null) {
            PreferenceManager.setPlaySong(this, song.getName());
        }
    }

    /**
     * Reads the playing song after the call, so the stored name is the one the Player actually
     * started, including any start index it chose. The flag is returned unchanged.
     */
    private boolean rememberPlayingSong(boolean played) {
        if (played) {
            rememberSong(mPlayer.getPlayingSong());
        }
        return played;
    }

    // IPlayback: everything goes to the Player.

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public boolean play() {
        return rememberPlayingSong(mPlayer.play());
    }

    @Override
    public boolean play(FmAllRsp.DataBean.Song song) {
        return rememberPlayingSong(mPlayer.play(song));
    }

    @Override
    public boolean play(PlayList list) {
        return rememberPlayingSong(mPlayer.play(list));
    }

    @Override
    public boolean play(PlayList list, int startIndex) {
        return rememberPlayingSong(mPlayer.play(list, startIndex));
    }

    @Override
    public boolean playLast() {
        // No name is stored here; it changes only if the Player reports the switch through
        // onSwitchLast or onSwitchNext.
        return mPlayer.playLast();
    }

    @Override
    public boolean playNext() {
        return mPlayer.playNext();
    }

    @Override
    public boolean pause() {
        return mPlayer.pause();
    }

    @Override
    public int getProgress() {
        return mPlayer.getProgress();
    }

    @Override
    public boolean seekTo(int progress) {
        return mPlayer.seekTo(progress);
    }

    @Override
    public void setPlayList(PlayList list) {
        mPlayer.setPlayList(list);
    }

    @Override
    public void setPlayMode(PlayMode playMode) {
        mPlayer.setPlayMode(playMode);
    }

    @Nullable
    @Override
    public FmAllRsp.DataBean.Song getPlayingSong() {
        return mPlayer.getPlayingSong();
    }

    @Override
    public void registerCallback(Callback callback) {
        mPlayer.registerCallback(callback);
    }

    @Override
    public void unregisterCallback(Callback callback) {
        mPlayer.unregisterCallback(callback);
    }

    @Override
    public void removeCallbacks() {
        mPlayer.removeCallbacks();
    }

    @Override
    public void releasePlayer() {
        mPlayer.releasePlayer();
    }

    // IPlayback.Callback: the Player moved on by itself or by next/last; remember where it is.

    @Override
    public void onSwitchLast(@Nullable FmAllRsp.DataBean.Song last) {
        rememberSong(last);
    }

    @Override
    public void onSwitchNext(@Nullable FmAllRsp.DataBean.Song next) {
        rememberSong(next);
    }

    @Override
    public void onComplete(@Nullable FmAllRsp.DataBean.Song next) {
        rememberSong(next);
    }

    /**
     * Play state changes are not recorded.
     */
    @Override
    public void onPlayStatusChanged(boolean isPlaying) {
    }
}
