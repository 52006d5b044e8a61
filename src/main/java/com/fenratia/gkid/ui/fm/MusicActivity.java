/*
 * Displays a full-screen FM player that mirrors the state of a bound playback service and sends
 * user actions to it. onCreate asks App to start FM. onPlaybackServiceBound then stores the
 * player, registers this activity for its callbacks, and either fetches the song list or just
 * hides the loading overlay. Service callbacks flow into onSongUpdated and onPlayStatusChanged,
 * which drive a self-reposting Handler runnable that refreshes the seek bar and elapsed-time text
 * while playing. The seek bar position (0..max) is converted to and from song time via the current
 * song's duration.
 */
package com.fenratia.gkid.ui.fm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.eventtrack.FmPlayModeEvent;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.fm.FmAllRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.media.logic.MusicPlayerContract;
import com.fenratia.media.model.PlayList;
import com.fenratia.media.player.IPlayback;
import com.fenratia.media.player.PlayMode;
import com.fenratia.media.player.PlaybackService;
import com.fenratia.media.utils.PreferenceManager;
import com.fenratia.media.utils.TimeUtils;
import com.fenratia.media.widge.ShadowImageView;
import com.jakewharton.rxbinding3.view.RxView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MusicActivity extends BaseActivity implements MusicPlayerContract.View,
        IPlayback.Callback {

    /**
     * Start index used when no remembered song is found in the fetched list.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Delay in milliseconds passed to postDelayed between progress refreshes.
     */
    private static final long UPDATE_PROGRESS_INTERVAL = 1000;
    /**
     * Null until onPlaybackServiceBound and again after onPlaybackServiceUnbound, so every action
     * and helper checks it before use.
     */
    private IPlayback mPlayer;

    private ImageView iv_back;
    private ImageView iv_thumbnail_bg;
    private ShadowImageView iv_thumbnail;
    private TextView tv_title;
    private TextView tv_progress;
    private TextView tv_duration;
    private IndicatorSeekBar seek_bar;
    private ImageView iv_play;
    private ImageView iv_xia;
    private ImageView iv_shang;
    private ImageView iv_mode;
    private  LinearLayout ll_loading;

    private Handler mHandler = new Handler();
    /**
     * Keeps one refresh chain alive by reposting itself; the chain ends when playback stops, the
     * activity is destroyed, or the computed position falls outside the bar. Callers always
     * removeCallbacks before post so two chains never run at once.
     */
    private Runnable mProgressCallback = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null && mPlayer.isPlaying() && !destroy) {
                // Scales played time to the bar range, e.g. 30000 of 120000 with max 100 gives 25.
                // With a zero duration and positive progress the float result is Infinity, which
                // casts to Integer.MAX_VALUE and fails the range check below.
                int currentProgress = (int) (mPlayer.getProgress() / (float) getCurrentSongDuration()
                        * seek_bar.getMax());

                updateProgressTextWithDuration(mPlayer.getProgress());

                // An out-of-range value skips the repost, so the loop stops until something posts
                // the runnable again.
                if (currentProgress >= 0
                        && currentProgress <= seek_bar.getMax()) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        seek_bar.setProgress(currentProgress);
                    } else {
                        seek_bar.setProgress(currentProgress);
                    }
                    mHandler.postDelayed(this, UPDATE_PROGRESS_INTERVAL);
                }
            }
        }
    };
    /**
     * Set at the start of onDestroy so service callbacks that arrive during or after teardown do
     * not touch the views.
     */
    private boolean destroy = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_music;
    }

    @Override
    public void findViews() {
        super.findViews();
        iv_back = findViewById(R.id.iv_back);
        iv_thumbnail_bg = findViewById(R.id.iv_thumbnail_bg);
        iv_thumbnail = findViewById(R.id.iv_thumbnail);
        tv_title = findViewById(R.id.tv_title);
        tv_progress = findViewById(R.id.tv_progress);
        tv_duration = findViewById(R.id.tv_duration);
        seek_bar = findViewById(R.id.seek_bar);
        iv_play = findViewById(R.id.iv_play);
        iv_xia = findViewById(R.id.iv_xia);
        iv_shang = findViewById(R.id.iv_shang);
        iv_mode = findViewById(R.id.iv_mode);
        ll_loading = findViewById(R.id.ll_loading);
    }

    @Override
    public void setListeners() {
        // throttleFirst lets the first click through and drops repeats for one second, so a fast
        // double tap cannot skip two tracks or finish twice.
        addDisposable(RxView.clicks(iv_back)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> finish()));
        addDisposable(RxView.clicks(iv_xia)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> playNextAction()));
        addDisposable(RxView.clicks(iv_shang)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> playLastAction()));
        // Mode and play toggles use a much shorter 50 ms window so quick intentional taps still
        // register.
        addDisposable(RxView.clicks(iv_mode)
                .throttleFirst(50, TimeUnit.MILLISECONDS)
                .subscribe(unit -> playModeToggleAction()));
        addDisposable(RxView.clicks(iv_play)
                .throttleFirst(50, TimeUnit.MILLISECONDS)
                .subscribe(unit -> playToggleAction()));
        // Swallow clicks so the loading overlay blocks the views beneath it
        ll_loading.setOnClickListener(v -> {
        });
        seek_bar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // While dragging, only the time text follows the thumb; no seek happens until the
                // finger lifts.
                updateProgressTextWithProgress(seekParams.progress);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                // Stops the periodic refresh so it cannot move the thumb out from under the user's
                // finger.
                mHandler.removeCallbacks(mProgressCallback);
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Converts the released bar position to song time and seeks. The refresh loop
                // restarts only if the player is still playing.
                seekTo(getDuration(seekBar.getProgress()));

                if (mPlayer != null && mPlayer.isPlaying()) {
                    mHandler.removeCallbacks(mProgressCallback);
                    mHandler.post(mProgressCallback);
                }
            }
        });
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, MusicActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mPlayer is still null here, so the mode icon is taken from the saved preference rather
        // than from the player.
        App.getInstance().startFM(MusicActivity.this);
        updatePlayMode(PreferenceManager.lastPlayMode(MusicActivity.this));
    }

    /**
     * Results are observed on the main thread because every branch touches views. The overlay is
     * hidden on success, on an empty or unsuccessful response, and on error, so it cannot stay
     * stuck on screen.
     */
    private void loadFMData() {
        addDisposable(NetworkApi.getInstance()
                .fmListAll(0, 100)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    // Playback starts only for a successful response with a non-empty song list;
                    // every other response falls through to the toast.
                    if (rsp.isSuccess() && rsp.getData()!=null && rsp.getData().getFm_list()!=null && !rsp.getData().getFm_list().isEmpty()) {
                        prepareFM(rsp.getData().getFm_list());
                        ll_loading.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(this, "没有找到可以播放的歌曲文件。", Toast.LENGTH_SHORT).show();
                        ll_loading.setVisibility(View.GONE);
                    }
                }, e -> {
                    LogUtil.e("FM", "downloadFm() " + e.getMessage());
                    Toast.makeText(this, "内容获取失败了，请换个好点的网络环境再试", Toast.LENGTH_SHORT).show();
                    ll_loading.setVisibility(View.GONE);
                }));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes refreshing when the screen returns while audio kept playing; remove-then-post
        // avoids a duplicate chain.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mHandler.removeCallbacks(mProgressCallback);
            mHandler.post(mProgressCallback);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // No progress updates run while the activity is not visible.
        mHandler.removeCallbacks(mProgressCallback);
    }

    @Override
    public void onDestroy() {
        // Flag is set before unregistering so any callback fired in between is ignored.
        destroy = true;
        if(mPlayer!=null){
            // If audio is playing, this screen only detaches and App clears its view reference, so
            // playback continues; otherwise FM is stopped entirely.
            if(mPlayer.isPlaying()){
                mPlayer.unregisterCallback(this);
                App.getInstance().clearFmView();
            }else {
                mPlayer.unregisterCallback(this);
                App.getInstance().stopFm();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPlayStatusChanged(boolean isPlaying) {
        // After destroy, the icon, animation and Handler are left alone.
        if (destroy) {
            return;
        }
        updatePlayToggle(isPlaying);
        // The disc rotation and the refresh loop both follow play state; pausing removes the
        // pending refresh so the bar freezes at its last value.
        if (isPlaying) {
            iv_thumbnail.resumeRotateAnimation();
            mHandler.removeCallbacks(mProgressCallback);
            mHandler.post(mProgressCallback);
        } else {
            iv_thumbnail.pauseRotateAnimation();
            mHandler.removeCallbacks(mProgressCallback);
        }
    }

    @Override
    public void onPlaybackServiceBound(PlaybackService service, boolean loadData) {
        try {
            // mPlayer is assigned before registration, so it stays set even if registerCallback
            // throws and the exception is only logged.
            mPlayer = service;
            mPlayer.registerCallback(MusicActivity.this);
        } catch (Exception e) {
            LogUtil.e("FM", "onPlaybackServiceBound " + e.getMessage());
        }
        // The caller's flag decides whether the list is fetched; when it is false the overlay is
        // hidden without any network request.
        if (loadData) {
            loadFMData();
        } else {
            ll_loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlaybackServiceUnbound() {
        try {
            // If mPlayer is already null, the resulting exception is caught and logged, and
            // mPlayer stays null.
            mPlayer.unregisterCallback(MusicActivity.this);
            mPlayer = null;
        } catch (Exception e) {
            LogUtil.e("FM", "onPlaybackServiceUnbound " + e.getMessage());
        }
    }

    @Override
    public void onSongUpdated(@Nullable FmAllRsp.DataBean.Song song) {
        LogUtil.i("FM", "onSongUpdated() song ： " + (song == null ? "Null" : song.getName()));
        // A null song resets the screen to a stopped state: play icon, bar and time text at zero,
        // a seek to 0 (a no-op when unbound), and no refresh loop.
        if (song == null) {
            iv_thumbnail.pauseRotateAnimation();
            iv_play.setImageResource(R.mipmap.icon_bofang);
            seek_bar.setProgress(0);
            updateProgressTextWithProgress(0);
            seekTo(0);
            mHandler.removeCallbacks(mProgressCallback);
        } else {
            tv_title.setText(song.getName());
            tv_duration.setText(TimeUtils.formatDuration(song.getDuration()));

            String thumbnail = song.getThumbnail_url();
            // An empty thumbnail URL shows the bundled disc image and clears the blurred
            // background. Otherwise the same URL is loaded twice: a circle crop for the disc, and
            // a blurred, cross-faded copy behind it.
            if (TextUtils.isEmpty(thumbnail)) {
                iv_thumbnail.setImageResource(R.mipmap.img_cd);
                iv_thumbnail_bg.setImageDrawable(null);
            } else {
                Glide.with(iv_thumbnail)
                        .load(thumbnail)
                        .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                        .into(iv_thumbnail);

                Glide.with(MusicActivity.this)
                        .load(thumbnail)
                        .centerCrop()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 2)))
                        .into(iv_thumbnail_bg);
            }
            // Any pending refresh is cleared before deciding whether to restart it, so switching
            // songs never leaves two chains running.
            mHandler.removeCallbacks(mProgressCallback);
            iv_play.setImageResource(R.mipmap.icon_zanting);

            // If the player is not playing yet, the bar and text are zeroed instead of showing the
            // previous song's position.
            if (mPlayer != null && mPlayer.isPlaying()) {
                iv_thumbnail.startRotateAnimation();
                mHandler.post(mProgressCallback);
            } else {
                iv_thumbnail.pauseRotateAnimation();
                seek_bar.setProgress(0);
                updateProgressTextWithProgress(0);
            }
        }
    }

    @Override
    public void onSwitchNext(FmAllRsp.DataBean.Song song) {
        // Ignored after destroy; otherwise switching forward goes through the same screen refresh
        // as any new song.
        if (destroy) {
            return;
        }
        onSongUpdated(song);
    }

    @Override
    public void onSwitchLast(FmAllRsp.DataBean.Song song) {
        // Same guard and path as onSwitchNext, for moving to the previous song.
        if (destroy) {
            return;
        }
        onSongUpdated(song);
    }

    @Override
    public void onComplete(FmAllRsp.DataBean.Song song) {
        // On completion the screen shows whatever song the service passes, which may be null; null
        // triggers the reset branch of onSongUpdated.
        if (destroy) {
            return;
        }
        onSongUpdated(song);
    }

    private void playSong(FmAllRsp.DataBean.Song song) {
        playSong(new PlayList(song), DEFAULT_INDEX);
    }

    /**
     * Restores the last played song by name, taking the first match in list order, so with
     * duplicate names the earliest wins. For example, a saved name "B" in [A, B, C] starts at
     * index 1. With no saved name or no match, playback starts at index 0.
     */
    private void prepareFM(List<FmAllRsp.DataBean.Song> songs) {
        PlayList playlist = PlayList.fromSongs(songs);
        String lastPlaySongName = PreferenceManager.lastPlaySong(this);
        if (TextUtils.isEmpty(lastPlaySongName)) {
            playSong(playlist, DEFAULT_INDEX);
        } else {
            List<FmAllRsp.DataBean.Song> songList = playlist.getSongs();
            for (int i = 0; i < songList.size(); i++) {
                FmAllRsp.DataBean.Song itemSong = songList.get(i);
                if (lastPlaySongName.equals(itemSong.getName())) {
                    playSong(playlist, i);
                    return;
                }
            }
            playSong(playlist, DEFAULT_INDEX);
        }
    }

    /**
     * The saved play mode is applied to the playlist before it reaches the player. The screen is
     * updated from the playlist's current song even when no player is bound.
     */
    private void playSong(PlayList playlist, int index) {
        if (playlist == null) {
            return;
        }
        playlist.setPlayMode(PreferenceManager.lastPlayMode(MusicActivity.this));
        if (mPlayer != null) {
            mPlayer.play(playlist, index);
        }
        onSongUpdated(playlist.getCurrentSong());
    }

    /**
     * Cycles from the mode stored in preferences rather than from the player's own state, then
     * persists it, applies it to the player and updates the icon. Tracking and a toast happen only
     * for LOOP and SINGLE.
     */
    public void playModeToggleAction() {
        if (mPlayer == null) {
            return;
        }
        PlayMode playMode = PlayMode.switchNextMode(PreferenceManager.lastPlayMode(MusicActivity.this));
        PreferenceManager.setPlayMode(MusicActivity.this, playMode);
        mPlayer.setPlayMode(playMode);
        updatePlayMode(playMode);
        switch (playMode) {
            case LOOP:
                addClick(EventTrackHelper.EventId.FM_Audio_Replay_Click.name(), new FmPlayModeEvent().setType("all"));
                Toast.makeText(this, "列表循环", Toast.LENGTH_SHORT).show();
                break;
            case SINGLE:
                addClick(EventTrackHelper.EventId.FM_Audio_Replay_Click.name(), new FmPlayModeEvent().setType("one"));
                Toast.makeText(this, "单曲循环", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the toggle and records the matching tracking event; the play icon is not changed in
     * this method.
     */
    public void playToggleAction() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            addClick(EventTrackHelper.EventId.FM_Audio_PlayPause.name());
        } else {
            mPlayer.play();
            addClick(EventTrackHelper.EventId.FM_Audio_PlayResume.name());
        }
    }

    public void playNextAction() {
        if (mPlayer == null) {
            return;
        }
        mPlayer.playNext();
    }

    public void playLastAction() {
        if (mPlayer == null) {
            return;
        }
        mPlayer.playLast();
    }

    /**
     * A null mode falls back to the default; modes other than LOOP and SINGLE leave the icon as it
     * was.
     */
    @Override
    public void updatePlayMode(PlayMode playMode) {
        if (playMode == null) {
            playMode = PlayMode.getDefault();
        }
        switch (playMode) {
            case LOOP:
                iv_mode.setImageResource(R.mipmap.icon_shunxu);
                break;
            case SINGLE:
                iv_mode.setImageResource(R.mipmap.icon_danqu);
                break;
            default:
                break;
        }
    }

    @Override
    public void updatePlayToggle(boolean toPlay) {
        iv_play.setImageResource(toPlay ? R.mipmap.icon_zanting : R.mipmap.icon_bofang);
    }

    private void seekTo(int progress) {
        if (mPlayer != null) {
            mPlayer.seekTo(progress);
        }
    }

    /**
     * Maps a bar position to song time, e.g. position 50 of max 100 on a 200000-long song gives
     * 100000. It returns 0 when no player or song is available.
     */
    private int getDuration(int progress) {
        float duration = getCurrentSongDuration();
        float result = progress / (float) seek_bar.getMax() * duration;
        return (int) result;
    }

    /**
     * Duration comes from the player's current song, not from the last song passed to
     * onSongUpdated.
     */
    private int getCurrentSongDuration() {
        if (mPlayer == null) {
            return 0;
        }
        FmAllRsp.DataBean.Song playingSong = mPlayer.getPlayingSong();
        return playingSong != null ? playingSong.getDuration() : 0;
    }

    @Override
    public void handleError(Throwable error) {
        Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes a seek bar position and converts it through getDuration before formatting.
     */
    private void updateProgressTextWithProgress(int progress) {
        final int formatDuration = getDuration(progress);
        tv_progress.setText(TimeUtils.formatDuration(formatDuration));
    }

    /**
     * Takes a song time value directly, as read from the player's progress.
     */
    private void updateProgressTextWithDuration(int duration) {
        tv_progress.setText(TimeUtils.formatDuration(duration));
    }

}
