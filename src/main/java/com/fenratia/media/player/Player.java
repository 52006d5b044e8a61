/*
 * A single shared audio player that plays songs from a PlayList through a PLMediaPlayer and
 * reports changes to registered callbacks. The play overloads load a song, a list or a list
 * position into the playlist, then all go through play(), which either resumes after pause() or
 * sets the current song's URL as the data source and starts loading. The playlist's play mode
 * decides what onCompletion plays next. Player events and user actions reach each callback through
 * the notify methods, in registration order. releasePlayer frees the native player and clears the
 * shared instance.
 */
package com.fenratia.media.player;

import android.content.Context;

import androidx.annotation.Nullable;

import com.fenratia.gkid.network.fm.FmAllRsp;
import com.fenratia.gkid.utils.FileUtils;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.media.model.PlayList;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnPreparedListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Player implements IPlayback, PLOnCompletionListener {

  private static final String TAG = "FM";
  /**
   * Volatile, so the double-checked creation in getInstance never hands out a half-built player to
   * another thread.
   */
  private static volatile Player sInstance;
  private PLMediaPlayer mPlayer;
  /**
   * Duplicates are allowed, so a callback registered twice is notified twice. Callbacks must not
   * register or unregister while a notification is running, because the for-each loops would then
   * throw ConcurrentModificationException.
   */
  private List<Callback> mCallbacks = new ArrayList<>(2);
  private PlayList mPlayList;
  /**
   * True only between a successful pause() and the next play path, so play() knows to resume
   * instead of reloading the data source.
   */
  private boolean isPaused;
  private PLOnPreparedListener mOnPreparedListener = new PLOnPreparedListener() {
    @Override public void onPrepared(int prepareTime) {
      LogUtil.i(TAG, "On Prepared ! prepared time = " + prepareTime + " ms");
      // This is where listeners first hear "playing" for a newly loaded song, since play() itself
      // reports false right after starting to load.
      notifyPlayStatusChanged(true);
    }
  };
  private PLOnErrorListener mOnErrorListener = new PLOnErrorListener() {
    @Override
    public boolean onError(int errorCode) {
      LogUtil.e(TAG, "Error happened, errorCode = " + errorCode);
      // Returning true marks the error as handled. It is logged and reported as not playing.
      notifyPlayStatusChanged(false);
      return true;
    }
  };

  /**
   * Options are fixed here, before the PLMediaPlayer is built. The cache directory comes from
   * FileUtils under the "FM" tag.
   */
  private Player(Context context) {
    String cachePath = FileUtils.createCachePath(context, TAG);
    AVOptions options = new AVOptions();
    options.setInteger("timeout", 10 * 1000);
    options.setInteger("mediacodec", 0);
    options.setInteger("live-streaming", 0);
    options.setString("cache-dir", cachePath);
    options.setInteger("log-level", 5);
    mPlayer = new PLMediaPlayer(context, options);
    mPlayer.setOnErrorListener(mOnErrorListener);
    mPlayer.setOnPreparedListener(mOnPreparedListener);
    mPlayList = new PlayList();
    mPlayer.setOnCompletionListener(this);
  }

  /**
   * Only the context from the first call (or the first call after releasePlayer) is used; later
   * contexts are ignored.
   */
  public static Player getInstance(Context context) {
    if (sInstance == null) {
      synchronized (Player.class) {
        if (sInstance == null) {
          sInstance = new Player(context);
        }
      }
    }
    return sInstance;
  }

  @Override public void onCompletion() {
    LogUtil.i(TAG, "onCompletion()");
    FmAllRsp.DataBean.Song newSong = null;
    // Three cases. In LIST mode on the last song, nothing plays and onComplete gets null. In
    // SINGLE mode the current song replays. Otherwise it advances only if hasNext(true) allows it.
    // With 3 songs in LIST mode at index 2, the first branch is taken.
    if (mPlayList.getPlayMode() == PlayMode.LIST
        && mPlayList.getPlayingIndex() == mPlayList.getNumOfSongs() - 1) {
      // end of the list in list mode: nothing more to play
    } else if (mPlayList.getPlayMode() == PlayMode.SINGLE) {
      newSong = mPlayList.getCurrentSong();
      play();
    } else if (mPlayList.hasNext(true)) {
      newSong = mPlayList.next();
      play();
    }
    notifyComplete(newSong);
  }

  private void notifyComplete(FmAllRsp.DataBean.Song song) {
    for (Callback callback : mCallbacks) {
      callback.onComplete(song);
    }
  }

  private void notifyPlayStatusChanged(boolean isPlaying) {
    for (Callback callback : mCallbacks) {
      callback.onPlayStatusChanged(isPlaying);
    }
  }

  private void notifyPlayLast(FmAllRsp.DataBean.Song song) {
    for (Callback callback : mCallbacks) {
      callback.onSwitchLast(song);
    }
  }

  private void notifyPlayNext(FmAllRsp.DataBean.Song song) {
    for (Callback callback : mCallbacks) {
      callback.onSwitchNext(song);
    }
  }

  @Override public boolean isPlaying() {
    return mPlayer != null && mPlayer.isPlaying();
  }

  /**
   * The resume path skips the playlist. The load path returns true once loading has been
   * requested, even though playback is only confirmed later by onPrepared.
   */
  @Override public boolean play() {
    LogUtil.i(TAG, "play()");
    //play from paused status
    if (isPaused) {
      LogUtil.i(TAG, "play() from paused status");
      isPaused = false;
      mPlayer.start();
      notifyPlayStatusChanged(true);
      return true;
    }

    // When prepare() fails, for example on an empty list, nothing is loaded and false is returned
    // without notifying.
    if (mPlayList.prepare()) {
      LogUtil.i(TAG, "play() prepared");
      FmAllRsp.DataBean.Song playSong = mPlayList.getCurrentSong();
      try {
        mPlayer.setDataSource(playSong.getMp3_url());
        mPlayer.prepareAsync();
        mPlayer.start();
        notifyPlayStatusChanged(false);
        return true;
      } catch (IOException e) {
        LogUtil.e(TAG, "play: ", e);
        notifyPlayStatusChanged(false);
      }
    }
    return false;
  }

  @Override public boolean play(FmAllRsp.DataBean.Song playSong) {
    if (playSong == null) {
      return false;
    }
    isPaused = false;
    // This replaces the contents of the current playlist in place rather than installing a new
    // list, so other holders of that PlayList see the change.
    mPlayList.getSongs().clear();
    mPlayList.getSongs().add(playSong);
    return play();
  }

  @Override public boolean play(PlayList playList) {
    if (playList == null) {
      return false;
    }
    isPaused = false;
    setPlayList(playList);
    return play();
  }

  @Override public boolean play(PlayList playList, int index) {
    // The index must lie in 0..n-1. With 3 songs, index 3 or -1 returns false and leaves the
    // current list untouched.
    if (playList == null || index < 0 || index >= playList.getNumOfSongs()) {
      return false;
    }
    isPaused = false;
    playList.setPlayingIndex(index);
    setPlayList(playList);
    return play();
  }

  /**
   * Returns true and notifies onSwitchLast whenever a previous song exists, whatever play()
   * returns. Resetting isPaused makes play() load the new song instead of resuming the old one.
   */
  @Override public boolean playLast() {
    boolean playSuccess = false;
    isPaused = false;
    if (mPlayList.hasLast()) {
      FmAllRsp.DataBean.Song song = mPlayList.last();
      play();
      notifyPlayLast(song);
      playSuccess = true;
    }
    return playSuccess;
  }

  @Override public boolean playNext() {
    boolean playSuccess = false;
    isPaused = false;
    // Unlike onCompletion, this asks hasNext(false), so a manual skip may differ from an automatic
    // advance.
    if (mPlayList.hasNext(false)) {
      FmAllRsp.DataBean.Song song = mPlayList.next();
      play();
      notifyPlayNext(song);
      playSuccess = true;
    }
    return playSuccess;
  }

  @Override public boolean pause() {
    LogUtil.i(TAG, "pause()");
    // Does nothing and returns false unless the player is actually playing, so isPaused is never
    // set for a stopped player.
    if (mPlayer.isPlaying()) {
      mPlayer.pause();
      isPaused = true;
      notifyPlayStatusChanged(false);
      return true;
    }
    return false;
  }

  @Override public int getProgress() {
    // Returns 0 after releasePlayer. Otherwise the position from the native player is narrowed to
    // int.
    return mPlayer == null ? 0 : (int) mPlayer.getCurrentPosition();
  }

  @Override public boolean seekTo(int progress) {
    if (mPlayer == null) {
      return false;
    }
    if (mPlayList.getSongs().isEmpty()) {
      return false;
    }

    FmAllRsp.DataBean.Song song = mPlayList.getCurrentSong();
    if (song != null) {
      LogUtil.i(TAG, "seekTo() d = " + song.getDuration() + " p = " + progress);
      // A target at or past the song's duration skips to the next song instead of seeking. For
      // example, duration 180000 with progress 180000 calls playNext().
      if (song.getDuration() <= progress) {
        playNext();
      } else {
        mPlayer.seekTo(progress);
      }
      return true;
    }
    return false;
  }

  @Override public void setPlayList(PlayList list) {
    // A null list is replaced with an empty one, so mPlayList stays non-null for the other
    // methods.
    mPlayList = list == null ? new PlayList() : list;
  }

  @Override public void setPlayMode(PlayMode playMode) {
    mPlayList.setPlayMode(playMode);
  }

  @Nullable @Override public FmAllRsp.DataBean.Song getPlayingSong() {
    return mPlayList.getCurrentSong();
  }

  @Override public void registerCallback(Callback callback) {
    mCallbacks.add(callback);
  }

  @Override public void unregisterCallback(Callback callback) {
    mCallbacks.remove(callback);
  }

  @Override public void removeCallbacks() {
    mCallbacks.clear();
  }

  @Override public void releasePlayer() {
    mPlayList = null;
    mPlayer.stop();
    mPlayer.release();
    mPlayer = null;
    // Clearing the instance makes the next getInstance call build a new player.
    sInstance = null;
  }
}
