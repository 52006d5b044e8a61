/*
 * Shows one correction: a header with course, name, stars and request time, a list of audio
 * replies that play when tapped, a like toggle, and a hold-to-talk button that records a reply and
 * posts it back. The screen starts from either a request id or a serialized response. initData
 * works out which one it has, setListeners wires the UI and calls loadData, and refreshViews fills
 * the header and list from the fetched response. A reply flows from the touch handler through
 * onRecordStopped and the recorder helper's onStop to uploadRecordFile, which presigns a URL,
 * uploads the WAV, sends the reply and reloads the list. The first finish while the reply bar is
 * visible opens the CorrectionReminder overlay instead of closing.
 */
package com.fenratia.gkid.ui.correction;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenratia.gkid.utils.JsonUtils;

import com.fenratia.gkid.ui.callbacks.ThumbSuccessConsumer;
import com.fenratia.gkid.ui.callbacks.ThumbErrorConsumer;
import com.fenratia.gkid.ui.callbacks.UploadErrorConsumer;
import com.fenratia.gkid.ui.callbacks.UserAckErrorConsumer;

import com.fenratia.gkid.R;
import com.fenratia.gkid.audio.AudioRecordHelper;
import com.fenratia.gkid.audio.MediaPlayerHelper;
import com.fenratia.gkid.audio.MediaPlayerOnlineHelper;
import com.fenratia.gkid.audio.RecordFileHelper;
import com.fenratia.gkid.audio.RecordVolumeHelper;
import com.fenratia.gkid.eventtrack.CorrectionEvent;
import com.fenratia.gkid.eventtrack.CorrectionListEvent;
import com.fenratia.gkid.eventtrack.CorrectionListenEvent;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.CorrectionReply;
import com.fenratia.gkid.network.gkid.CorrectionRsp;
import com.fenratia.gkid.network.gkid.ThumbReq;
import com.fenratia.gkid.network.gkid.UserAckReq;
import com.fenratia.gkid.network.presign.PresignAvatarReq;
import com.fenratia.gkid.ui.base.BaseAudioActivity;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.FileUtils;
import com.fenratia.gkid.utils.GkidUiUtils;
import com.fenratia.gkid.utils.GkidUtils;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.NoDoubleClickListener;
import com.fenratia.gkid.utils.RetryWithDelay;
import com.fenratia.gkid.utils.SharedPreferencesHelper;
import com.fenratia.gkid.utils.StatusUtils;
import com.fenratia.gkid.widget.WaveDrawable;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Implements the adapter's item callback so that onItemClick controls playback of the tapped
 * reply.
 */
public class CorrectionActivity extends BaseAudioActivity implements CorrectionAdapter.ItemClickCallBack {
    private static final String TAG = "CorrectionActivity";

    /**
     * Starts the screen with a request id only. The response is then fetched by loadData through
     * getRequestId.
     */
    public static void launch(Activity activity, int requestId) {
        Intent intent = new Intent(activity, CorrectionActivity.class);
        intent.putExtra("requestId", requestId);
        activity.startActivity(intent);
    }
    
    /**
     * Starts the screen with a whole response serialized to JSON in the extras. No request id
     * extra is set, so getIntExtra yields 0 and getRequestId falls back to the response's own id.
     */
    public static void launch(Activity activity, CorrectionRsp correctionRsp) {
        Intent intent = new Intent(activity, CorrectionActivity.class);
        intent.putExtra("correctionRspJson", new Gson().toJson(correctionRsp));
        activity.startActivity(intent);
    }

    /**
     * Zero or less means no request id was passed; getRequestId then uses correctionRsp instead.
     */
    private int requestId;
    private TextView tv_reply;
    private TextView tv_reply_text;
    private ConstraintLayout cl_reply_dialog;
    private ImageView iv_reply_dialog;
    private TextView tv_reply_dialog;
    /**
     * Posts the delayed hide of the reply dialog. It is created during construction, so it runs
     * its tasks on the main thread.
     */
    private Handler handler = new Handler();

    private XRecyclerView xRecyclerView;
    private CorrectionAdapter listAdapter;
    private View headView;

    private TextView tv_course_no;
    private TextView tv_req_time;
    private TextView tv_name;
    private ImageView iv_course;
    private LinearLayout layout_star;
    private ImageView iv_star_0, iv_star_1, iv_star_2;

    private ConstraintLayout cl_bottom;
    private LinearLayout ll_like;
    private TextView tv_like;
    private ImageView iv_like_anim;
    /**
     * Built lazily by showLikeAnim on the first like and reused for later ones.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Blue shows while releasing will send, red once the finger slides up to cancel. Both receive
     * the same volume level, so switching between them keeps the level.
     */
    private WaveDrawable micBlue;
    private WaveDrawable micRed;
    /**
     * Latest response, taken from the extras, the saved state or loadData. It stays null until one
     * of them supplies it, and the like, playback and reply code all read it.
     */
    private CorrectionRsp correctionRsp;

    /**
     * Saved state takes priority over the intent, so a recreated screen restores the last saved
     * response rather than the one it was launched with.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        String correctionRspJson = null;
        if (savedInstanceState != null) {
            requestId = savedInstanceState.getInt("requestId");
            correctionRspJson = savedInstanceState.getString("correctionRspJson");
        } else {
            try {
                requestId = getIntent().getIntExtra("requestId",0);
                correctionRspJson = getIntent().getStringExtra("correctionRspJson");
            } catch (Exception ex) {
                LogUtil.e(TAG, ex);
            }
        }
        
        // Bad JSON is only logged. correctionRsp stays null and the screen then relies on
        // requestId alone.
        if (!TextUtils.isEmpty(correctionRspJson)) {
            try {
                correctionRsp = new Gson().fromJson(correctionRspJson,CorrectionRsp.class);
            } catch (JsonSyntaxException e) {
                LogUtil.e(TAG,e);
            }
        }
        
        // Neither source gave anything to load. For example, with empty extras requestId is 0 and
        // the JSON is null, so the screen closes before any of its views are used.
        if (requestId <= 0 && correctionRsp == null) {
            LogUtil.e(TAG,"requestId <= 0 && correctionRsp == null");
            finish();
            return;
        }

        // Without a login nothing can be fetched or replied to, so the screen closes as well.
        if (!NetworkApi.getInstance().isLogin()) {
            finish();
            return;
        }
        // Every recording from this button goes to this one cache file; uploadRecordFile later
        // gives each upload its own name.
        recordFileHelper.setDstPath(FileUtils.createCachePath(getApplicationContext(), "audioRecord"), "record.wav");
        // Runs only after the checks above, because getRequestId needs either a positive requestId
        // or a parsed response.
        addClick(EventTrackHelper.EventId.SpeakCorrect.name(), new CorrectionEvent("enter_detail", getRequestId()));
    }

    @Override
    public void setListeners() {
        NoDoubleClickListener allClick = new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                CorrectionListActivity.launch(CorrectionActivity.this);
                addClick(EventTrackHelper.EventId.SpeakCorrect.name(), new CorrectionListEvent());
                finish();
            }
        };
        // menuText comes from the base activity and may be absent. When present it opens the list
        // of all corrections, and leaving goes through finish, so this tap may show the reminder
        // overlay instead of closing.
        if (menuText != null) {
            menuText.setText("全部");
            menuText.setOnClickListener(allClick);
            menuText.setVisibility(View.VISIBLE);
        }

        ll_like.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Nothing can be liked before a response arrives.
                if (correctionRsp == null) return;
                // The animation plays only when going from not liked to liked; unliking is silent.
                if (!correctionRsp.isThumb()) {
                    showLikeAnim();
                }

                // Sends 1 to like and 0 to unlike, the reverse of the current state, and the
                // success consumer receives the new state.
                addDisposable(NetworkApi.getInstance().thumb(new ThumbReq(correctionRsp.getId(), correctionRsp.isThumb() ? 0 : 1))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ThumbSuccessConsumer(CorrectionActivity.this, !correctionRsp.isThumb()), new ThumbErrorConsumer(CorrectionActivity.this)));
            }
        });

        // Hold-to-talk gesture. "Pressed" marks that this gesture started a recording, and
        // "hovered" marks that releasing will send it. Returning true for every event keeps the
        // move and up events of the gesture coming to this view.
        tv_reply.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "onTouch() called with: v = [" + v + "], event = [" + event + "]");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Without microphone and storage permission the press only asks for them.
                        // No recording starts and the view is not marked pressed, so the later up
                        // event does nothing.
                        if (!hasPermission()) {
                            requestPermission();
                            return true;
                        }
                        // A press within one second of the last accepted one is ignored. For
                        // example, a press 600 ms after the previous start returns early and also
                        // leaves the view unpressed.
                        long now = System.currentTimeMillis();
                        if (Math.abs(now - startMills) < 1000) {
                            return true;
                        }
                        // startMills also times the recording, because onRecordStopped measures
                        // the length of the press from it.
                        startMills = now;

                        v.setPressed(true);
                        v.setHovered(true);
                        onRecordPressed();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        // Only a gesture that actually started a recording is stopped. The hovered
                        // state at this moment decides between send and cancel.
                        if (v.isPressed()) {
                            v.setPressed(false);
                            onRecordStopped(v.isHovered());
                            v.setHovered(false);
                        }
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        if (v.isPressed()) {
                            // The finger must go more than 10 px above the top edge to switch to
                            // cancel, and it switches back to send at y >= 0. Between -10 and 0
                            // the current mode is kept.
                            if (v.isHovered() && event.getY() < -10) {
                                v.setHovered(false);
                                onRecordMoveUp();
                            } else if (!v.isHovered() && event.getY() >= 0) {
                                v.setHovered(true);
                                onRecordMoveDown();
                            }
                        }
                        break;
                    }
                }
                return true;
            }
        });

        // The header must exist before loadData runs, because refreshViews writes into its views.
        // The shared recorder is cleared before any press can start a recording.
        listAdapter.setClickCallBack(this);
        xRecyclerView.setAdapter(listAdapter);
        initHeadView();

        AudioRecordHelper.getInstance().clear();
        loadData(false);
    }

    @Override
    public void findViews() {
        super.findViews();
        tv_reply = findViewById(R.id.tv_reply);
        tv_reply_text = findViewById(R.id.tv_reply_text);
        cl_reply_dialog = findViewById(R.id.cl_reply_dialog);
        iv_reply_dialog = findViewById(R.id.iv_reply_dialog);
        tv_reply_dialog = findViewById(R.id.tv_reply_dialog);

        xRecyclerView = findViewById(R.id.xRecyclerView);
        // The adapter is created here; setListeners gives it the click callback and attaches it.
        listAdapter = new CorrectionAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        xRecyclerView.setLayoutManager(linearLayoutManager);
        // 分割线
        xRecyclerView.addItemDecoration(listAdapter.new CorrectionSpacesItemDecoration());
        // With pull-to-refresh and load-more both off, only loadData changes the list.
        xRecyclerView.setPullRefreshEnabled(false);//禁用刷新
        xRecyclerView.setLoadingMoreEnabled(false);//禁用加载更多

        cl_bottom = findViewById(R.id.cl_bottom);
        ll_like = findViewById(R.id.ll_like);
        tv_like = findViewById(R.id.tv_like);
        iv_like_anim = findViewById(R.id.iv_like_anim);

        // Both mic drawables get identical settings. Their level is then set from the recording
        // volume in the recorder helper's onFrame.
        micBlue = new WaveDrawable(this, R.mipmap.icn_speech_l_blue);
        micRed = new WaveDrawable(this, R.mipmap.icn_speech_l_red);
        micBlue.setWaveAmplitude(0);
        micBlue.setWaveLength(600);
        micBlue.setWaveSpeed(0);
        micRed.setWaveAmplitude(0);
        micRed.setWaveLength(600);
        micRed.setWaveSpeed(0);

        setCollapseToolbarBack(true);

        setToolbarTitle("点评详情");

        // The reminder is created here but only shown from finish.
        reminder = new CorrectionReminder();
    }

    /**
     * Also keeps the screen awake for as long as this activity's window is shown, so it doesn't
     * dim during recording or playback.
     */
    @Override
    public int getLayoutId() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.activity_correction;
    }

    public final static int ZERO_FLAG = 0;

    /**
     * Recording needs both permissions. hasPermission gates each press, and requestPermission asks
     * for both when either is missing.
     */
    public boolean hasPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        return rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) && rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Ends a recording that may still be running when the screen goes away, then clears the shared
     * recorder.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AudioRecordHelper.getInstance().stopRecord(50);
        AudioRecordHelper.getInstance().clear();
    }

    /**
     * Tapping the reply that is playing stops it. Tapping another one marks it as playing, redraws
     * the list and streams its URL. For example, with item 2 playing, tapping 2 stops playback,
     * while tapping 4 moves the mark to 4 and starts its audio.
     */
    @Override
    public void onItemClick(int position, CorrectionRsp.CorrectionListBean item) {
        if (listAdapter.getPlayPosition() == position) {
            stopPlayAudio(false);
        } else {
            listAdapter.setPlayPosition(position);
            listAdapter.notifyDataSetChanged();
            MediaPlayerOnlineHelper.getInstance().playOnline(getApplicationContext(), item.getUrl(), completionListener, errorListener);

            // The ack carries the tapped reply's correction id. Once it succeeds, the flag skips
            // further acks for this response; a reload replaces correctionRsp and its flag with
            // the server's value.
            if (!correctionRsp.isIs_user_acked()) {
                addDisposable(NetworkApi.getInstance().userAck(new UserAckReq(item.getCorrection_id()))
                        .subscribe(response -> correctionRsp.setIs_user_acked(true), UserAckErrorConsumer.INSTANCE));
            }
        }
    }

    /**
     * Playback stops, and its listened length is logged, whenever the screen leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopPlayAudio(false);
    }

    /**
     * Time of the last accepted press. It serves both the one-second press debounce and the 1.2 s
     * minimum recording length.
     */
    private long startMills = 0L;

    /**
     * Both values are saved so initData can restore without the intent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("requestId", requestId);
        if (correctionRsp != null) {
            outState.putString("correctionRspJson", new Gson().toJson(correctionRsp));
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Decision for the current recording. It is reset when the recorder starts and set by
     * onRecordStopped for a recording that is long enough and not cancelled. onStop reads it to
     * upload or delete the file.
     */
    private boolean sendRecord;

    /**
     * Called when a reply plays to its end. stopPlayAudio(true) lets the logged length fall back
     * to the full duration if the position then reads 0. The work is posted to the UI thread
     * because it redraws the list.
     */
    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            LogUtil.d(TAG, "onCompletion() called with: mp = [" + mp + "]");
            if(isFinishing()){
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopPlayAudio(true);
                }
            });
        }
    };

    /**
     * Failed playback stops and resets the list like a user stop, logging only the position
     * reached.
     */
    public MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            LogUtil.d(TAG, "onError() called with: mp = [" + mp + "], what = [" + what + "], extra = [" + extra + "]");
            if(isFinishing()){
                return false;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopPlayAudio(false);
                }
            });
            return false;
        }
    };

    /**
     * Recorder callbacks for the main screen's button. onFrame drives the mic level, and onStop
     * uploads or discards the finished file.
     */
    private RecordFileHelper recordFileHelper = new RecordFileHelper() {
        private RecordVolumeHelper volumeHelper = new RecordVolumeHelper();

        @Override
        public boolean onFrame(byte[] data, int length) {
            // The volume is computed on whatever thread delivers frames, and only the drawable
            // update is posted to the UI thread. Both drawables get it, so the level is right
            // whichever one is shown.
            volumeHelper.onFrame(data, length);
            int volume = volumeHelper.getVolume();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    micBlue.setLevel(volume);
                    micRed.setLevel(volume);
                }
            });
            return super.onFrame(data, length);
        }

        @Override
        public void onStart() {
            super.onStart();
            // A new recording starts undecided, so a recording that is never released in send mode
            // is deleted.
            sendRecord = false;
            volumeHelper.onStart(0);
        }

        @Override
        public void onStop() {
            super.onStop();
            LogUtil.d(TAG, "onStop() called sendRecord = " + sendRecord);
            // With sendRecord set, the file at getWavPath goes to onRecorded. Otherwise it is
            // deleted, for example after a slide-up cancel or a press shorter than 1.2 s.
            if (sendRecord) {
                onRecorded(getWavPath());
            } else {
                FileUtils.deleteDirectory(getWavPath());
            }
        }
    };

    /**
     * Requests both permissions only when one is missing. RxPermissions emits true only when every
     * requested permission is granted, so a single refusal brings up a dialog that can open this
     * app's settings page.
     */
    public void requestPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        if (!rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || !rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO)) {
            addDisposable(rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (!aBoolean) {
                                new AlertDialog.Builder(CorrectionActivity.this).setTitle("授权访问")
                                        .setMessage("示例应用需要访问麦克风和存储，是否去授权？")
                                        .setNegativeButton("取消", null).setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        CorrectionActivity.this.startActivity(intent);
                                    }
                                }).show();
                            }
                        }
                    }));
        }
    }

    /**
     * needScroll true is used after a reply is sent: only the list is refreshed and scrolled
     * toward its end, and the header and bottom bar are left as they were. false fills everything
     * through refreshViews. On error a toast is shown and the screen keeps its current content.
     */
    private void loadData(boolean needScroll) {
        // Also skipped once initData has finished the screen for want of a correction to load.
        if (NetworkApi.getInstance().getLoginRsp() == null || isFinishing()){
            return;
        }
        addDisposable(NetworkApi.getInstance().getCorrection(getRequestId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    correctionRsp = rsp;
                    if (needScroll) {
                        refreshListView(rsp);
                        if (listAdapter.getItemCount() > 0) {
                            xRecyclerView.smoothScrollToPosition(listAdapter.getItemCount() + 1);
                        }
                    } else {
                        refreshViews(rsp);
                    }
                    xRecyclerView.refreshComplete();
        }, error -> {
                    JsonUtils.showErrorToast(error, getApplicationContext(), ZERO_FLAG);
                    xRecyclerView.refreshComplete();
        }));
    }

    /**
     * Converts the played length from milliseconds to seconds, so 2500 becomes 2.5, and records it
     * for the reply marked as playing. Nothing is logged when no reply is marked, or for items
     * flagged is_child.
     */
    private void logPlayEvent(long length) {
        LogUtil.d(TAG, "logPlayEvent() called with: length = [" + length + "]");
        CorrectionRsp.CorrectionListBean item = listAdapter.getPlayCorrection();
        if (item == null) {
            return;
        }

        if (item.isIs_child()) {
            LogUtil.d(TAG, "logPlayEvent() called with: is child");
            return;
        }
        addClick(EventTrackHelper.EventId.SpeakCorrect.name(), new CorrectionListenEvent(item.getId(), length / (double)1000));
    }

    /**
     * A positive delay keeps the dialog visible for that many milliseconds; it is used to keep the
     * too-short notice up for 2 s. A delay of 0 hides it at once.
     */
    private void hideReplyDialog(int delay) {
        if (delay > 0) {
            handler.postDelayed(hideRunable, delay);
        } else {
            cl_reply_dialog.setVisibility(View.GONE);
        }
    }

    /**
     * Checks isFinishing because it may run up to 2 s after being posted.
     */
    private Runnable hideRunable = new Runnable() {
        @Override
        public void run() {
            if(isFinishing()){
                return;
            }
            cl_reply_dialog.setVisibility(View.GONE);
        }
    };

    private void showReplyDialog() {
        // Cancels any pending delayed hide first, so a too-short notice's timer can't hide the
        // dialog of a recording started within those 2 s.
        handler.removeCallbacks(hideRunable);
        cl_reply_dialog.setVisibility(View.VISIBLE);
    }

    /**
     * Stops and logs any reply that is playing, switches the button and dialog to send mode with
     * the blue mic at level 0, then starts recording into recordFileHelper.
     */
    private void onRecordPressed() {
        if (MediaPlayerOnlineHelper.getInstance().isPlaying()) {
            stopPlayAudio(false);
        }

        tv_reply_text.setPressed(true);
        tv_reply_text.setText("松开结束");
        tv_reply_dialog.setText("上滑取消发送");
        iv_reply_dialog.setImageDrawable(micBlue);
        micBlue.setLevel(0);

        showReplyDialog();
        startRecord();
    }

    /**
     * Builds the one-shot animation once from 35 drawables found by name, dz0001 to dz0035, at 28
     * ms each. 35 × 28 = 980 ms, so the delayed hide below comes as the last frame ends.
     */
    private void showLikeAnim() {
        iv_like_anim.setVisibility(View.VISIBLE);
        if (animationDrawable == null) {
            int duration = 28;
            animationDrawable = new AnimationDrawable();
            animationDrawable.setOneShot(true);
            for (int i = 1; i <= 35; i++) {
                // getIdentifier looks each frame up by name at run time and returns 0 for a name
                // it doesn't find; getDrawable then throws Resources.NotFoundException.
                int imgId = getResources().getIdentifier(String.format(Locale.CHINA, "dz%04d", i), "drawable", getPackageName());
                Drawable drawable = getResources().getDrawable(imgId);
                animationDrawable.addFrame(drawable, duration);
            }
            iv_like_anim.setBackground(animationDrawable);
        }

        animationDrawable.start();
        iv_like_anim.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isFinishing()){
                    return;
                }
                animationDrawable.stop();
                iv_like_anim.setVisibility(View.GONE);
            }
        }, 980);
    }

    /**
     * Inflates the header once and adds it ahead of the list rows. The null check keeps a second
     * call from adding a second header.
     */
    private void initHeadView() {
        if (headView == null) {
            headView = LayoutInflater.from(this).inflate(R.layout.item_correction_header, xRecyclerView, false);
            xRecyclerView.addHeaderView(headView);
            tv_course_no = headView.findViewById(R.id.tv_course_no);
            tv_req_time = headView.findViewById(R.id.tv_req_time);
            tv_name = headView.findViewById(R.id.tv_name);
            iv_course = headView.findViewById(R.id.iv_course);
            layout_star = headView.findViewById(R.id.layout_star);
            iv_star_0 = headView.findViewById(R.id.iv_star_0);
            iv_star_1 = headView.findViewById(R.id.iv_star_1);
            iv_star_2 = headView.findViewById(R.id.iv_star_2);
        }
    }

    /**
     * A missing or empty reply list leaves the adapter showing its previous data.
     */
    private void refreshListView(CorrectionRsp rsp) {
        if (rsp.getCorrection_list() != null && rsp.getCorrection_list().size() > 0) {
            listAdapter.setData(rsp);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * course_order packs three numbers into decimal digits. For example, 2003015 gives 2003015 /
     * 1000000 = 2, 2003015 % 1000000 / 1000 = 3 and 2003015 % 1000 = 15, shown as L2·W3D15.
     */
    private void refreshViews(CorrectionRsp rsp) {
        int course_order = rsp.getCourse_order();
        tv_course_no.setText(String.format(Locale.CHINA, "L%d·W%dD%d",
                course_order / 1000000, course_order % 1000000 / 1000, course_order % 1000));

        GlideUtils.showCircleImage(iv_course, R.mipmap.placeholder_circle,
                rsp.getGc().getThumbnail(), 4, getResources().getColor(R.color.white));
        tv_name.setText(rsp.getGc().getName());

        GkidUiUtils.showStars(rsp.getReport_rate(), iv_star_0, iv_star_1, iv_star_2);

        // A time that can't be parsed leaves the field empty.
        Date date = GkidUtils.parseDatetime(rsp.getCreated_time());
        if (date != null) {
            SimpleDateFormat sdfTime = new SimpleDateFormat("MM.dd HH:mm");
            tv_req_time.setText(sdfTime.format(date));
        } else {
            tv_req_time.setText("");
        }

        // Only a correction with replies shows the bottom bar with the like and reply buttons.
        // Otherwise the bar is hidden, which also means finish will not show the reminder.
        if (rsp.getCorrection_list() != null && rsp.getCorrection_list().size() > 0) {
            listAdapter.setData(rsp);
            listAdapter.notifyDataSetChanged();

            // Needs a login response with a user; loadData only runs when getLoginRsp is non-null.
            StatusUtils.refreshAppid(this, NetworkApi.getInstance().getLoginRsp().getUser().getGkidno(), "correction",rsp.getId());

            cl_bottom.setVisibility(View.VISIBLE);
            refreshLike(rsp);
        } else {
            listAdapter.setData(rsp);
            listAdapter.notifyDataSetChanged();
            cl_bottom.setVisibility(View.GONE);
        }


    }

    private CorrectionReminder reminder;
    /**
     * The first finish with the reply bar visible stores the flag and opens the reminder instead
     * of closing, and the screen stays open. Every later finish closes the screen, since the flag
     * is then set. cl_bottom here is the activity's own field, not the reminder's.
     */
    @Override
    public void finish() {
        // initData may finish before findViews has bound cl_bottom: then there is no reply bar.
        if (!SharedPreferencesHelper.getBoolean(getApplicationContext(), "correction_reply_reminder_showed", false)
                && cl_bottom != null && cl_bottom.getVisibility() == View.VISIBLE) {
            SharedPreferencesHelper.saveBoolean(getApplicationContext(),"correction_reply_reminder_showed", true);

            reminder.show();
        } else {
            super.finish();
        }
    }

    /**
     * An overlay laid over the activity's content, with its own hold-to-talk button. It keeps its
     * own recorder helper, send flag, press time, handler, dialog views and mic drawables, which
     * shadow the activity's fields of the same names. Permission checks, playback stop and the
     * upload come from the activity. The overlay is removed when the user rejects it, or 500 ms
     * after the button is released.
     */
    public class CorrectionReminder {
        /**
         * Same flow as the activity's helper, but it reads and writes the reminder's own
         * sendRecord and drawables and hands finished files to the reminder's onRecorded.
         */
        private RecordFileHelper recordFileHelper = new RecordFileHelper() {
            private RecordVolumeHelper volumeHelper = new RecordVolumeHelper();

            @Override
            public boolean onFrame(byte[] data, int length) {
                volumeHelper.onFrame(data, length);
                int volume = volumeHelper.getVolume();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        micBlue.setLevel(volume);
                        micRed.setLevel(volume);
                    }
                });
                return super.onFrame(data, length);
            }

            @Override
            public void onStart() {
                super.onStart();
                sendRecord = false;
                volumeHelper.onStart(0);
            }

            @Override
            public void onStop() {
                super.onStop();
                LogUtil.d(TAG, "onStop() called sendRecord = " + sendRecord);
                if (sendRecord) {
                    onRecorded(getWavPath());
                } else {
                    FileUtils.deleteDirectory(getWavPath());
                }
            }
        };

        private boolean sendRecord;

        private Handler handler = new Handler();

        private ImageView iv_reply_dialog;
        private TextView tv_reply_dialog;
        private ConstraintLayout cl_reply_dialog;

        private WaveDrawable micBlue;
        private WaveDrawable micRed;

        public void show() {
            // Records into the same cache file as the main screen's button.
            recordFileHelper.setDstPath(FileUtils.createCachePath(getApplicationContext(), "audioRecord"), "record.wav");

            // Inflated without a parent and added to android.R.id.content with MATCH_PARENT on
            // both sides, so it covers the whole content area until removeView takes it out.
            View view = LinearLayout.inflate(getApplicationContext(), R.layout.layout_correction_reminder, null);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            View decorView = CorrectionActivity.this.getWindow().getDecorView();
            ViewGroup rootView = decorView.findViewById(android.R.id.content);
            rootView.addView(view, params);

            rejectButton = view.findViewById(R.id.tv_reject);
            // Rejecting removes the overlay and also unregisters the reminder's recorder helper
            // from the shared recorder.
            rejectButton.setOnClickListener(view1 -> {
                rootView.removeView(view);
                AudioRecordHelper.getInstance().remove(recordFileHelper);
            });
            tv_reply = view.findViewById(R.id.tv_reply);
            tv_reply_text = view.findViewById(R.id.tv_reply_text);
            noticeView = view.findViewById(R.id.tv_notice);
            Spanned text = Html.fromHtml("<font size=\"5\" color=\"#333333\">" +
                    "<p><b>特别提醒</b>：按住下方按钮说话</p>" +
                    " 可以把发音练习说给老师听哦.</font>");
            noticeView.setText(text);
            cl_reply_dialog = view.findViewById(R.id.cl_reply_dialog);
            cl_reply_dialog.setVisibility(View.GONE);
            iv_reply_dialog = view.findViewById(R.id.iv_reply_dialog);
            tv_reply_dialog = view.findViewById(R.id.tv_reply_dialog);
            cl_bottom = view.findViewById(R.id.cl_bottom);

            micBlue = new WaveDrawable(CorrectionActivity.this, R.mipmap.icn_speech_l_blue);
            micRed = new WaveDrawable(CorrectionActivity.this, R.mipmap.icn_speech_l_red);
            micBlue.setWaveAmplitude(0);
            micBlue.setWaveLength(600);
            micBlue.setWaveSpeed(0);
            micRed.setWaveAmplitude(0);
            micRed.setWaveLength(600);
            micRed.setWaveSpeed(0);

            // Same gesture rules as the activity's button, except that every up or cancel also
            // removes the overlay after 500 ms, whether a recording was sent, cancelled or never
            // started.
            tv_reply.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.d(TAG, "onTouch() called with: v = [" + v + "], event = [" + event + "]");
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            if (!hasPermission()) {
                                requestPermission();
                                return true;
                            }
                            long now = System.currentTimeMillis();
                            // This startMills is the reminder's own, so a press on the main screen
                            // doesn't debounce a press here.
                            if (Math.abs(now - startMills) < 1000) {
                                return true;
                            }
                            startMills = now;

                            v.setPressed(true);
                            v.setHovered(true);
                            onRecordPressed();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            if (v.isPressed()) {
                                v.setPressed(false);
                                onRecordStopped(v.isHovered());
                                v.setHovered(false);
                            }
                            ViewGroup p = rootView;
                            View view1 = view;
                            p.postDelayed(() -> p.removeView(view1), 500);
                            break;
                        }

                        case MotionEvent.ACTION_MOVE: {
                            if (v.isPressed()) {
                                if (v.isHovered() && event.getY() < -10) {
                                    v.setHovered(false);
                                    onRecordMoveUp();
                                } else if (!v.isHovered() && event.getY() >= 0) {
                                    v.setHovered(true);
                                    onRecordMoveDown();
                                }
                            }
                            break;
                        }
                    }
                    return true;
                }
            });
        }

        private void onRecordPressed() {
            if (MediaPlayerOnlineHelper.getInstance().isPlaying()) {
                stopPlayAudio(false);
            }

            tv_reply_text.setPressed(true);
            tv_reply_text.setText("松开结束");
            tv_reply_dialog.setText("上滑取消发送");
            iv_reply_dialog.setImageDrawable(micBlue);
            micBlue.setLevel(0);

            showReplyDialog();
            startRecord();
        }

        private void onRecordMoveUp() {
            tv_reply_text.setText("松开取消");
            tv_reply_dialog.setText("松开取消发送");
            iv_reply_dialog.setImageDrawable(micRed);

            micRed.setLevel(micBlue.getLevel());
        }

        private void onRecordMoveDown() {
            tv_reply_text.setText("松开结束");
            tv_reply_dialog.setText("上滑取消发送");
            iv_reply_dialog.setImageDrawable(micBlue);

            micBlue.setLevel(micRed.getLevel());
        }

        private long startMills = 0L;

        /**
         * Same send rules as the activity's onRecordStopped: sendRecord is set before the recorder
         * is told to stop.
         */
        private void onRecordStopped(boolean send) {
            LogUtil.d(TAG, "onRecordStopped 2");
            tv_reply_text.setPressed(false);
            tv_reply_text.setText("按住说话");

            if (send) {
                LogUtil.d(TAG, "onRecordStopped 3");
                long curMills = System.currentTimeMillis();
                if (curMills - startMills < 1200) {
                    tv_reply_dialog.setText("说话时间太短");
                    iv_reply_dialog.setImageResource(R.mipmap.icn_tooshort);
                    hideReplyDialog(2000);
                } else {
                    LogUtil.d(TAG, "onRecordStopped 4");
                    hideReplyDialog(0);
                    sendRecord = true;
                }
            } else {
                hideReplyDialog(0);
            }
            AudioRecordHelper.getInstance().stopRecord(0);
        }

        /**
         * The finished file goes to the activity's uploadRecordFile, so a reply from the overlay
         * is posted to the same correction.
         */
        private void onRecorded(String filePath) {
            AudioRecordHelper.getInstance().remove(recordFileHelper);
            if(isFinishing()){
                return;
            }
            runOnUiThread(() -> uploadRecordFile(filePath));
        }

        private TextView tv_reply;
        private TextView tv_reply_text;
        public TextView rejectButton;
        public TextView noticeView;
        private ConstraintLayout cl_bottom;

        private void hideReplyDialog(int delay) {
            if (delay > 0) {
                handler.postDelayed(hideRunable, delay);
            } else {
                cl_reply_dialog.setVisibility(View.GONE);
            }
        }

        private Runnable hideRunable = new Runnable() {
            @Override
            public void run() {
                if(isFinishing()){
                    return;
                }
                cl_reply_dialog.setVisibility(View.GONE);
            }
        };

        private void showReplyDialog() {
            handler.removeCallbacks(hideRunable);
            cl_reply_dialog.setVisibility(View.VISIBLE);
        }

        private void startRecord() {
            Log.d(TAG, "startRecord() called");
            AudioRecordHelper.getInstance().startRecord(recordFileHelper);
        }
    }

    /**
     * Logs how far the reply played, then stops it and clears the playing mark. Logging must come
     * before setPlayPosition(-1), because logPlayEvent finds the reply through the adapter's play
     * position. On completion, a 4000 ms reply whose position reads 0 is logged as its 4000 ms
     * duration.
     */
    private void stopPlayAudio(boolean shouldLog) {

        long length = MediaPlayerHelper.getInstance().getCurrentPosition();

        if(shouldLog && length == 0) {
            length = MediaPlayerHelper.getInstance().getDuration();
        }

        LogUtil.i(TAG, "stopPlayAudio: length = "+length);
        logPlayEvent(length);
        MediaPlayerOnlineHelper.getInstance().stop();
        // Once the screen is finishing, only the player is stopped and the list is left alone.
        if(isFinishing()){
            return;
        }
        listAdapter.setPlayPosition(-1);
        listAdapter.notifyDataSetChanged();
    }

    private void startRecord() {
        Log.d(TAG, "startRecord() called");
        AudioRecordHelper.getInstance().startRecord(recordFileHelper);
    }

    private void onRecordMoveUp() {
        tv_reply_text.setText("松开取消");
        tv_reply_dialog.setText("松开取消发送");
        iv_reply_dialog.setImageDrawable(micRed);

        micRed.setLevel(micBlue.getLevel());
    }

    private void onRecordMoveDown() {
        tv_reply_text.setText("松开结束");
        tv_reply_dialog.setText("上滑取消发送");
        iv_reply_dialog.setImageDrawable(micBlue);

        micBlue.setLevel(micRed.getLevel());
    }

    /**
     * send is true when the finger is released in send mode. A recording shorter than 1200 ms from
     * the press, for example 900 ms, shows the too-short notice for 2 s and leaves sendRecord
     * false. A longer one hides the dialog and sets sendRecord. Both are decided before the
     * recorder is stopped, because the helper's onStop reads sendRecord.
     */
    private void onRecordStopped(boolean send) {
        tv_reply_text.setPressed(false);
        tv_reply_text.setText("按住说话");

        if (send) {
            long curMills = System.currentTimeMillis();
            if (curMills - startMills < 1200) {
                tv_reply_dialog.setText("说话时间太短");
                iv_reply_dialog.setImageResource(R.mipmap.icn_tooshort);
                hideReplyDialog(2000);
            } else {
                hideReplyDialog(0);
                sendRecord = true;
            }
        } else {
            hideReplyDialog(0);
        }
        AudioRecordHelper.getInstance().stopRecord(0);
    }

    /**
     * Unregisters this helper from the shared recorder, then uploads on the UI thread, where
     * uploadRecordFile opens its progress dialog.
     */
    private void onRecorded(String filePath) {
        AudioRecordHelper.getInstance().remove(recordFileHelper);
        if(isFinishing()){
            return;
        }
        runOnUiThread(() -> uploadRecordFile(filePath));
    }

    /**
     * A blocking PUT of the raw file to a presigned URL, run on whichever thread calls it. The
     * whole body is read for the log. A status outside 200 to 299 throws with the HTTP message, or
     * a default text when that is empty, which fails the chain in uploadRecordFile.
     */
    private void uploadRecord(String filePath, String url) throws IOException {
        OkHttpClient client = new OkHttpClient();
        MediaType mediaType = MediaType.parse("application/octet-stream");
        RequestBody requestBody = RequestBody.create(mediaType, new File(filePath));
        Request request = new Request.Builder()
                .url(url)
                .put(requestBody)
                .build();

        Response response = client.newCall(request).execute();
        String res = response.body().string();
        LogUtil.d(TAG, JsonUtils.newStringBuilder("uploadRecord: ").append(response.isSuccessful())
                .append(", response: ").append(res).toString());
        if (!response.isSuccessful()) {
            throw new RuntimeException(TextUtils.isEmpty(response.message()) ? "uploadRecord failed" : response.message());
        }
    }

    /**
     * Chains three steps: presign one PUT upload name, upload the WAV to the returned URL, then
     * post the reply record. A progress dialog stays up until success or the error consumer
     * handles it.
     */
    private void uploadRecordFile(String filePath) {
        // Every reply is recorded to the same file: the child id plus the current time makes each
        // upload name distinct, e.g. "7-1234.wav", so one reply's audio doesn't replace another's.
        String filename = NetworkApi.getInstance().getLoginRsp().getChild().getId() + "-" + System.currentTimeMillis() + ".wav";
        String fullName = NetworkApi.getInstance().buildPresignFilename(NetworkApi.FOLDER_OTHER, filename);
        PresignAvatarReq.ItemsBean itemsBean = new PresignAvatarReq.ItemsBean();
        itemsBean.setHttp_method("PUT");
        itemsBean.setContenttype("application/octet-stream");
        itemsBean.setFilename(fullName);
        List<PresignAvatarReq.ItemsBean> list = new ArrayList<>();
        list.add(itemsBean);
        PresignAvatarReq avatarReq = new PresignAvatarReq();
        avatarReq.setItems(list);

        ProgressDialog progressDialog = ProgressDialog.show(this, null, "正在回复...");
        addDisposable(NetworkApi.getInstance().presignGeneral(avatarReq)
                .flatMap(response -> {
                    // The presign response is a list whose first map goes from each requested file
                    // name to its upload URL.
                    String uploadUrl = response.get(0).get(fullName);
                    uploadRecord(filePath, uploadUrl);
                    CorrectionReply correctionReply = new CorrectionReply();
                    correctionReply.setRequest_id(getRequestId());
                    // The stored URL drops the query string, so "a/7-1234.wav?sig=x" becomes
                    // "a/7-1234.wav".
                    correctionReply.setUrl(uploadUrl.split("\\?")[0]);
                    // The reply carries the WAV's length in milliseconds, read from the local file
                    // before it is deleted.
                    correctionReply.setRecord_length_ms((int)AudioRecordHelper.getWavDuration(getApplicationContext(), filePath));
                    String correction_id= UUID.randomUUID().toString().toUpperCase();
                    correctionReply.setCorrection_id(correction_id);

                    return NetworkApi.getInstance().correctionReply(correctionReply);
                })
                .retryWhen(new RetryWithDelay(3,3000))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    LogUtil.i(TAG, "upload audio success");
                    // The local file is deleted before the isFinishing check, so it is removed
                    // even when the screen has closed.
                    FileUtils.deleteDirectory(filePath);
                    if(isFinishing()){
                        return;
                    }
                    progressDialog.dismiss();
                    // loadData(true) adds the new reply to the list and scrolls to it without
                    // redrawing the header.
                    loadData(true);
                }, new UploadErrorConsumer(this, progressDialog)));
    }

    public CorrectionRsp getCorrectionRsp() {
        return correctionRsp;
    }

    /**
     * The selected state and the label both follow isThumb of the given response; refreshViews
     * calls this whenever the bottom bar is shown.
     */
    public void refreshLike(CorrectionRsp rsp) {
        if (rsp.isThumb()) {
            ll_like.setSelected(true);
            tv_like.setText("已赞");
        } else {
            ll_like.setSelected(false);
            tv_like.setText("点赞");
        }
    }

    /**
     * Falls back to the id of the passed-in response when the activity was launched without a
     * request id. initData finishes early when both are missing, so correctionRsp is non-null
     * here whenever requestId <= 0.
     */
    private int getRequestId() {
        return requestId <=0 ? correctionRsp.getId() : requestId;
    }
}
