/*
 * Plays one video full-screen from a URL passed in the intent and asks for confirmation before
 * leaving during playback. The playback position is kept in the position field: pausing, opening
 * the exit dialog and playback errors each store it, and the prepared and dialog-dismiss callbacks
 * seek back to it before starting. When an error occurs the error layout is shown; the refresh
 * button calls resume on the VideoView, which prepares again and so resumes from the stored
 * position. While the error layout is visible, the back button and the back key close the screen
 * without asking.
 */
package com.fenratia.gkid.ui.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.audio.HeadsetPlugReceiver;
import com.fenratia.gkid.audio.MediaPlayerHelper;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.LogManager;
import com.jakewharton.rxbinding3.view.RxView;

import java.util.concurrent.TimeUnit;

public class VideoActivity extends BaseActivity {

    private static final String TAG = "VideoActivity";

    private VideoView vv_video; // video播放控件
    private String url; // 视频播放路径
    private TextView tv_back; // 返回控件
    private TextView tv_refresh; // 重新加载控件
    private LinearLayout ll_error; // 错误提示

    private AlertDialog dialog; // 退出确认对话框
    /**
     * Last known playback position in milliseconds, as reported by the VideoView or MediaPlayer; 0
     * means start from the beginning.
     */
    private int position = 0; // 当前位置

    /**
     * Registered in onResume and unregistered in onPause, so it is registered only while the
     * screen is in the foreground.
     */
    private HeadsetPlugReceiver headsetPlugReceiver = new HeadsetPlugReceiver();

    /**
     * The content argument is stored as the "title" extra, which onCreate shows as the text of the
     * back button.
     */
    public static void launch(Context context, String url, String content) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", content);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The no-title feature and the full-screen flag must be set before this call, since window
        // features cannot be requested once content is set. tv_back must already be bound when
        // this call returns, because it is used just below.
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        LogManager.i(TAG, "onCreate() video url：" + url);
        if (!TextUtils.isEmpty(title)){
            tv_back.setText(title);
        }
        if (TextUtils.isEmpty(url)) {
            LogManager.e(TAG, "Video url is empty");
            // With no URL the player is never given a path, so none of the playback listeners fire
            // and the screen stays idle.
            return;
        }
        MediaController mediaController = new MediaController(this);
        vv_video.setMediaController(mediaController);
        // The controller is given the VideoView both as its player and through setMediaController,
        // so its play, pause and seek bar act on this video.
        mediaController.setMediaPlayer(vv_video);
        // 设置播放视频路径
        vv_video.setVideoPath(url);
    }

    @Override
    protected final void findViews() {
        super.findViews();
        vv_video = findViewById(R.id.vv_video);
        tv_back = findViewById(R.id.tv_back);
        tv_refresh = findViewById(R.id.tv_refresh);
        ll_error = findViewById(R.id.ll_error);
    }

    @Override
    protected final void setListeners() {
        super.setListeners();
        // throttleFirst drops any further taps within one second of the first, so a quick double
        // tap cannot open two exit dialogs.
        addDisposable(RxView.clicks(tv_back).throttleFirst(1, TimeUnit.SECONDS).subscribe(unit -> {
            if (ll_error.getVisibility() == View.VISIBLE) {
                finish();
            } else {
                showExitDialog();
            }
        }));
        // resume() makes the VideoView open the same path again; the prepared listener then hides
        // the error layout and seeks to the position saved by the error listener.
        addDisposable(RxView.clicks(tv_refresh).throttleFirst(1, TimeUnit.SECONDS).subscribe(unit -> vv_video.resume()));
        // 视频准备完成监听
        vv_video.setOnPreparedListener(mp -> {
            LogManager.i(TAG, "Prepared onCompletion()");
            ll_error.setVisibility(View.GONE);
            // While the exit dialog is open, playback is not started here; the dialog's dismiss
            // listener seeks and starts instead.
            if (isShow()) {
                return;
            }
            Log.i(TAG, "current position: " + position);
            // Seeking before start resumes playback where it stopped, for example 42000 ms saved
            // on pause gives playback from 42 s after returning to the screen.
            vv_video.seekTo(position);
            vv_video.start();
        });
        // 播放完成监听
        vv_video.setOnCompletionListener(mp -> {
            LogManager.i(TAG, "Completion onCompletion()");
            EventTrackHelper.getInstance().addView(EventTrackHelper.EventId.CompleteViewAmyVideo.name());
            finish();
        });
        // 播放视频异常监听
        vv_video.setOnErrorListener((mp, what, extra) -> {
            LogManager.i(TAG, "Error what: " + what + " extra: " + extra);
            saveErrorCode(what, extra);
            // Unlike savePosition, this stores the position even when it is 0.
            position = mp.getCurrentPosition();
            LogManager.i(TAG, "Error position: " + position);
            ll_error.setVisibility(View.VISIBLE);
            // 返回true表示错误已处理
            return true;
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is read before pause() so the value saved is where playback stopped.
        savePosition();
        vv_video.pause();
        headsetPlugReceiver.unregister(getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        headsetPlugReceiver.register(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        vv_video.suspend();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A showing dialog is closed first, and its dismiss listener resumes playback; only
            // when no dialog is open does back either exit (error shown) or ask for confirmation.
            if (isShow()) {
                dismiss();
            } else {
                if (ll_error.getVisibility() == View.VISIBLE) {
                    finish();
                } else {
                    showExitDialog();
                }
            }
            // Back is always consumed here, so the default finish does not run.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The volume keys change the stream type reported by MediaPlayerHelper rather than the
            // stream the system would pick, and FLAG_SHOW_UI shows the system volume panel.
            audioManager.adjustStreamVolume(MediaPlayerHelper.getInstance().getAudioStreamType(), AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(MediaPlayerHelper.getInstance().getAudioStreamType(), AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog() {
        // The dismiss listener runs for every way the dialog closes (confirm, cancel or back), so
        // playback always restarts from the saved position and the field is cleared; on confirm,
        // finish() is called as well.
        dialog = new AlertDialog.Builder(this).setTitle(R.string.text_tips).setMessage(R.string.text_exit_tips)
                .setPositiveButton(R.string.text_submit, (dialog, which) -> finish())
                .setNegativeButton(R.string.text_cancel, (dialog, which) -> {
                })
                .setOnDismissListener(dialog -> {
                    Log.i(TAG, "current position: " + position);
                    vv_video.seekTo(position);
                    vv_video.start();
                    VideoActivity.this.dialog = null;
                }).create();
        dialog.show();
        // The dialog is shown first, then the position is saved and the video paused behind it.
        savePosition();
        vv_video.pause();
    }

    private boolean isShow() {
        return null != dialog && dialog.isShowing();
    }

    /**
     * Callers must check isShow() first, since dialog is dereferenced without a null check.
     */
    private void dismiss() {
        dialog.dismiss();
        dialog = null;
    }

    private void savePosition() {
        int current = vv_video.getCurrentPosition();
        // A reading of 0 or less, for example from a player that has just been reset, does not
        // overwrite an earlier saved position.
        if (current > 0) {
            position = current;
        }
    }

    // 解析播放错误码
    private void saveErrorCode(int what, int extra) {
        // Only writes debug logs; an unmatched code produces no log line.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                LogManager.d(TAG, "MEDIA_ERROR_UNKNOWN");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                LogManager.d(TAG, "MEDIA_ERROR_SERVER_DIED");
                break;
            case 200:
                LogManager.d(TAG, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                break;
            case -1004:
                LogManager.d(TAG, "MEDIA_ERROR_IO");
                break;
            case -1007:
                LogManager.d(TAG, "MEDIA_ERROR_MALFORMED");
                break;
            case -1010:
                LogManager.d(TAG, "MEDIA_ERROR_UNSUPPORTED");
                break;
            case -110:
                LogManager.d(TAG, "MEDIA_ERROR_TIMED_OUT");
                break;
        }
        switch (extra) {
            case 701:
                LogManager.d(TAG, "MEDIA_INFO_METADATA_UPDATE");
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                LogManager.d(TAG, "MEDIA_INFO_BUFFERING_END");
                break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING://交织
                LogManager.d(TAG, "MEDIA_INFO_BAD_INTERLEAVING");
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                LogManager.d(TAG, "MEDIA_INFO_METADATA_UPDATE");
                break;
            case 801:
                LogManager.d(TAG, "MEDIA_INFO_NOT_SEEKABLE");
                break;
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                LogManager.d(TAG, "MEDIA_INFO_UNKNOWN");
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                LogManager.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START");
                break;
            case 700:
                LogManager.d(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING");
                break;
        }
    }

}
