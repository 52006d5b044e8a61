/*
 * Runs a picture-book read-along in which each page's audio plays, the child's reading of the page
 * sentence is recorded and scored, stars are shown, and the pager moves to the next page or closes
 * after the last one. One background task, started in onResume, wakes every tickMills and advances
 * the volatile readStatus state machine. Button clicks and pager callbacks only set readStatus or
 * pageTurning for that loop to act on. The evaluation listener stores each accepted result on its
 * page, records a star count and moves a waiting loop on to showing the result. View changes made
 * from the loop are posted with runOnUiThread.
 */
package com.fenratia.gkid.ui.picture.read;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenratia.gkid.R;
import com.fenratia.gkid.audio.EvalListener;
import com.fenratia.gkid.audio.EvalRequest;
import com.fenratia.gkid.audio.EvalResult;
import com.fenratia.gkid.audio.GkidEval;
import com.fenratia.gkid.audio.HeadsetPlugReceiver;
import com.fenratia.gkid.audio.MediaPlayerHelper;
import com.fenratia.gkid.audio.SoundPoolHelper;
import com.fenratia.gkid.audio.VadRecordHelper;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.picture.PictureBookRecorder;
import com.fenratia.gkid.ui.picture.base.PicturePageAdapter;
import com.fenratia.gkid.ui.picture.base.PicturePageInfo;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.FileUtils;
import com.fenratia.gkid.utils.NoDoubleClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PictureReadActivity extends BaseActivity {

    public static final String TAG = "PictureReadActivity";
    /**
     * Tick length in milliseconds of the voice loop; every countdown below is reduced by this
     * amount per tick, so MAX_RECORD_MILLS of 6000 lasts 300 ticks.
     */
    int tickMills = 20;
    ViewPager viewPager;
    ImageView playButton;
    ImageView recordButton;
    ImageView replayButton;
    ImageView volumeView;
    PicturePageAdapter pageAdapter;
    List<PicturePageInfo> pageInfos = null;
    String bookId = null;
    /**
     * True between onResume and onPause; the voice loop keeps running only while it is set, so
     * onPause ends the loop.
     */
    volatile boolean resumed = false;
    /**
     * While set, the loop pauses playback and stops any recording on each tick instead of
     * advancing readStatus.
     */
    volatile boolean evalLocked = false;
    /**
     * Kept in saved instance state and read back in initData.
     */
    boolean pausing = false; //是否暂停
    /**
     * Set while the pager is dragged or settling, and by showResult just before it switches page;
     * cleared when scrolling goes idle and in onResume.
     */
    volatile boolean pageTurning = false;
    /**
     * Written from the UI thread (buttons, page changes), from the evaluation callback and from
     * the loop, so it is volatile.
     */
    volatile ReadStatus readStatus = ReadStatus.toplay;
    /**
     * Remaining milliseconds of the current timed step; the recordStarting, recording, evaluating
     * and showResult steps all reuse this one field.
     */
    int countdownMills;
    int recordTicks = 0;
    /**
     * Whether the current page's record file is on disk; set by checkRecordFile, and it controls
     * the replay button's image and enabled state.
     */
    boolean recordFileExists = false;
    private HeadsetPlugReceiver headsetPlugReceiver = new HeadsetPlugReceiver();
    /**
     * Single thread, so a loop submitted by a later onResume only starts once the earlier loop has
     * returned.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Countdown after the start cue before recording begins.
     */
    private static final int RECORD_START_MILLS = 300;
    /**
     * Upper limit on one recording before it is stopped and evaluated.
     */
    private static final int MAX_RECORD_MILLS = 6000;
    /**
     * Longest wait for an evaluation result before the loop moves on without one.
     */
    private static final int EVALUATE_MILLS = 2000;
    /**
     * Pause after showing the result before the next page is opened.
     */
    private static final int SHOW_RESULT_MILLS = 1000;

    /**
     * Receives results for recordings started by recordVoice. View work is posted with
     * runOnUiThread.
     */
    private EvalListener evalListener = new EvalListener() {
        @Override
        public void onSuccess(final EvalResult result) {
            Log.d(TAG, "onSuccess() called with: result = [" + new Gson().toJson(result) + "]");
            final double score = result.score;
            // The page is read when the callback arrives, so the result is applied to whichever
            // page is current then.
            final int pageIndex = viewPager.getCurrentItem();
            final PicturePageInfo info = pageInfos.get(pageIndex);
            //测评结果文本 不等于 句子
            if (result.text == null || !info.pagesBean.getText().trim().equalsIgnoreCase(result.text.trim())) {
                return;
            }
            info.result = result;
            final PictureReadFragment fragment = (PictureReadFragment) pageAdapter.getItem(pageIndex);
            fragment.setEvalResult(result);
            // The state moves only while the loop is still waiting, so a result that arrives after
            // the timeout does not rewind it.
            if (readStatus == ReadStatus.evaluating) {
                readStatus = ReadStatus.toShowResult;
            }

            // Stars come from the result's three thresholds; for example, with thresholds of 40,
            // 60 and 80, a score of 65 gives 2 stars and a score of 30 gives 0.
            int star;
            if (score >= result.getVersion().getThreshold_3()) {
                star = 3;
            } else if (score >= result.getVersion().getThreshold_2()) {
                star = 2;
            } else if (score >= result.getVersion().getThreshold_1()){
                star = 1;
            } else {
                star = 0;
            }
            // Each score is an item of the record named after its page (the book is the record's
            // schedule_id).
            PictureBookRecorder.getInstance().addResult(star, String.valueOf(pageIndex));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stars are drawn only if the child is still on the page that was scored.
                    if (pageIndex == viewPager.getCurrentItem()) {
                        fragment.showStar();
                    }
                }
            });
        }

        @Override
        public void onError(final Exception e, EvalResult result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PictureReadActivity.this.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            // On an error while evaluating, the loop stops waiting and goes straight to showing the result.
            if (readStatus == ReadStatus.evaluating) {
                readStatus = ReadStatus.toShowResult;
            }
        }
    };

    /**
     * The page list travels as a JSON extra, under the same keys that initData and
     * onSaveInstanceState use.
     */
    public static void launch(Activity activity, String bookId, List<PicturePageInfo> pageInfos) {
        HeadsetPlugReceiver.setSpeaker(activity.getApplicationContext());
        Intent intent = new Intent(activity, PictureReadActivity.class);
        intent.putExtra("pageInfosJson", new Gson().toJson(pageInfos));
        intent.putExtra("book_id", bookId);
        activity.startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("book_id", bookId);
        outState.putString("pageInfosJson", new Gson().toJson(pageInfos));
        outState.putBoolean("isPausing", pausing);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        String pageInfoJson = null;
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString("book_id");
            pageInfoJson = savedInstanceState.getString("pageInfosJson");
            pausing = savedInstanceState.getBoolean("isPausing");
        } else {
            try {
                bookId = getIntent().getStringExtra("book_id");
                pageInfoJson = getIntent().getStringExtra("pageInfosJson");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(pageInfoJson)) {
            pageInfos = new Gson().fromJson(pageInfoJson, new TypeToken<List<PicturePageInfo>>() {
            }.getType());
        }
        if (pageInfos == null || pageInfos.isEmpty()) {
            Log.e(TAG, "pageInfos is empty!");
            finish();
        }

        PictureBookRecorder.getInstance().startReading(bookId);
        VadRecordHelper.getInstance().setDiscardMills(0);
    }

    @Override
    public int getLayoutId() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.activity_picture_read;
    }

    @Override
    public final void findViews() {
        super.findViews();
        // Without this check, a finished activity with no pages would fail at pageInfos.size().
        if (isFinishing()) return;
        viewPager = findViewById(R.id.viewPager);
        playButton = findViewById(R.id.iv_play);
        recordButton = findViewById(R.id.iv_record);
        replayButton = findViewById(R.id.iv_replay);
        volumeView = findViewById(R.id.iv_volume);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The title shows the 1-based page number out of the total, starting at page 1.
        setToolbarTitle("1" + "/" + pageInfos.size());
    }

    @Override
    public void onDestroy() {
        // Cancels any evaluation in progress and closes the reading record; the voice loop has
        // already stopped because onPause cleared resumed.
        super.onDestroy();
        GkidEval.getInstance().cancelEval();
        PictureBookRecorder.getInstance().endReading();
        executor.shutdown();
    }

    @Override
    public final void setListeners() {
        super.setListeners();
        if (isFinishing()) return;
        pageAdapter = new PicturePageAdapter(getSupportFragmentManager(), PictureReadFragment.class, pageInfos);
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // True from the start of a drag until scrolling goes idle; it tells a swipe apart from
            // the automatic page change made by showResult.
            boolean dragging = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pageIndex) {
                setToolbarTitle((pageIndex + 1) + "/" + pageInfos.size());
                checkRecordFile(pageIndex);
                // After a swipe the new page waits idle; after an automatic change it plays its
                // audio straight away.
                readStatus = dragging ? ReadStatus.idle : ReadStatus.toplay;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        dragging = false;
                        pageTurning = false;
                        refreshViews();
                        break;
                    // Falls through on purpose, so dragging also sets pageTurning.
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        dragging = true;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        pageTurning = true;
                        break;
                }
            }
        });

        viewPager.setCurrentItem(0);

        playButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public final void onSingleClick(View view) {
                // The loop stops any current playback or recording for toplay, then plays the page
                // audio from the start.
                readStatus = ReadStatus.toplay;
            }
        });

        recordButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public final void onSingleClick(View view) {
                // The same button either starts the record countdown or, while recording, ends the
                // recording and evaluates it.
                if (!isRecording()) {
                    readStatus = ReadStatus.toRecordStart;
                } else {
                    readStatus = ReadStatus.toevaluation;
                }
            }
        });

        replayButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public final void onSingleClick(View view) {
                readStatus = ReadStatus.toreplay;
            }
        });
    }

    @Override
    public void onPause() {
        // Clearing resumed ends the voice loop, which stops playback and recording as it exits.
        super.onPause();
        resumed = false;
        headsetPlugReceiver.unregister(getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        pageTurning = false;
        checkRecordFile(viewPager.getCurrentItem());
        refreshViews();
        startVoiceThread();
        headsetPlugReceiver.register(getApplicationContext());
    }

    /**
     * awaitTermination on an executor that has not been shut down just waits out its 100 ms, which
     * gives the previous loop time to see resumed cleared.
     */
    private void startVoiceThread() {
        try {
            executor.awaitTermination(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The wait ends early if the activity is paused meanwhile (75 ticks of 20 ms is
                // 1500 ms).
                for (int i = 0; i < 75 && resumed; i++) {
                    //开始前等待约1.5秒
                    try {
                        Thread.sleep(tickMills);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Audio length in milliseconds, taken while the page audio plays and passed to
                // recordVoice.
                int duration = 0;
                while (resumed) {
                    try {
                        Thread.sleep(tickMills);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (pageTurning || evalLocked) {
                        //页面转动或评测锁 暂停播放并停止录音
                        if (MediaPlayerHelper.getInstance().isPlaying()) {
                            MediaPlayerHelper.getInstance().pause();
                        }
                        // Moving to torecord means the recording starts over once the pause ends
                        // on the same page.
                        if (isRecording()) {
                            stopRecord(0);
                            readStatus = ReadStatus.torecord;
                        }
                        continue;
                    } else if (readStatus == ReadStatus.idle || readStatus == ReadStatus.toplay || readStatus == ReadStatus.torecord || readStatus == ReadStatus.toreplay) {
                        if (MediaPlayerHelper.getInstance().isPlaying()) {
                            MediaPlayerHelper.getInstance().stop();
                        }
                        if (isRecording()) {
                            stopRecord(0);
                        }
                    }

                    // Some cases fall through on purpose when their step is already done, so the
                    // next step begins on the same tick.
                    switch (readStatus) {
                        case toplay:
                            //播放当前页音频
                            playVoice();
                            readStatus = ReadStatus.playing;
                            uiRefreshViews();
                            break;

                        case playing:
                            if (MediaPlayerHelper.getInstance().isPlaying()) {
                                refreshTextColor(false);
                                if (!isRecording()) {
                                    MediaPlayer mediaPlayer = MediaPlayerHelper.getInstance().getMediaPlayer();
                                    duration = mediaPlayer.getDuration();
                                    int currentDuration = mediaPlayer.getCurrentPosition();
                                    // For example, a 3200 ms clip moves to toRecordStart once its
                                    // position reaches 2700 ms.
                                    if ((duration - currentDuration) <= 500) {
                                        //音频即将结束，准备录音
                                        readStatus = ReadStatus.toRecordStart;
                                    }
                                }
                                break;

                            } else if (MediaPlayerHelper.getInstance().isPaused()) {
                                MediaPlayerHelper.getInstance().resume();
                                break;
                            }
                            //播放已结束，准备录音

                        case toRecordStart:
                            //准备开始录音
                            SoundPoolHelper.getInstance().playAsserts(getApplicationContext(), "audio/start.mp3");
                            // 300 ms is 15 ticks before recording starts.
                            countdownMills = RECORD_START_MILLS;
                            readStatus = ReadStatus.recordStarting;
                            refreshTextColor(false);
                            break;

                        case recordStarting:
                            //录音前倒计时，同时刷新文字颜色
                            if (countdownMills > 0) {
                                countdownMills -= tickMills;
                                // With a 300 ms countdown, the elapsed time (20 to 300 ms) is
                                // always within 500, so this branch runs on every tick.
                                if (RECORD_START_MILLS - countdownMills <= 500) {
                                    refreshTextColor(false);
                                }
                                break;
                            }
                            // The countdown is over, so control falls into torecord on this same
                            // tick.
                            readStatus = ReadStatus.torecord;

                        case torecord:
                            //开始录音
                            if (!isRecording()) {
                                // Uses the clip length recorded during playing; if nothing played,
                                // duration is 0 and recordVoice raises it to 4000.
                                recordVoice(duration);
                            }
                            readStatus = ReadStatus.recording;
                            recordTicks = 0;
                            refreshTextColor(true);
                            uiRefreshViews();
                            countdownMills = MAX_RECORD_MILLS;
                            break;

                        case recording:
                            //录音中
                            countdownMills -= tickMills;
                            // After a timeout the state becomes toevaluation, which plays the end
                            // cue on the next tick.
                            if (countdownMills < 0) {
                                stopRecord(0);
                                readStatus = ReadStatus.toevaluation;
                                break;
                            }
                            if (isRecording()) {
                                long time = System.currentTimeMillis();
                                //每隔50毫秒更新一次音量显示
                                if (Math.abs(time - lastVolumeTime) >= 50) {
                                    lastVolumeTime = time;
                                    uiShowVolume();
                                }
                                // The countdown starts at 6000 and drops by 20, so this holds on
                                // every fifth tick, which refreshes the buttons every 100 ms.
                                if (countdownMills % 100 == 0) {
                                    uiRefreshViews();
                                }
                                break;
                            }
                            //录音已停止，直接进入评测

                        case toevaluation:
                            //结束录音
                            readStatus = ReadStatus.evaluating;
                            // Plays the end cue and stops the recording, then falls into
                            // evaluating with a 2000 ms limit, which is 100 ticks.
                            SoundPoolHelper.getInstance().playAsserts(getApplicationContext(), "audio/end.mp3");
                            stopRecord(0);
                            uiRefreshViews();
                            countdownMills = EVALUATE_MILLS;

                        case evaluating:
                            //等待评测，如果评测时间过长则停止等待
                            if (countdownMills > 0) {
                                // The button refresh fires every 100 ms while waiting.
                                if (countdownMills % 100 == 0) {
                                    uiRefreshViews();
                                }
                                countdownMills -= tickMills;
                                break;
                            }
                            // The wait has timed out, so the loop shows whatever result the page
                            // already holds.
                            readStatus = ReadStatus.toShowResult;

                        case toShowResult:
                            //显示评测结果
                            int pageIdx = viewPager.getCurrentItem();
                            PicturePageInfo pageInfo = pageInfos.get(pageIdx);
                            // pageInfo.result changes only when a matching result succeeds, so it
                            // may still hold an earlier attempt, or be null if no attempt matched.
                            if (pageInfo.result != null && pageInfo.result.getVersion() != null && pageInfo.result.score >= pageInfo.result.getVersion().getThreshold_3()) {
                                Log.i(TAG, "playAsserts perfect");
                                MediaPlayerHelper.getInstance().playAsserts(getApplicationContext(), "audio/perfect.mp3", null);
                            }
                            //稍等显示评测结果后再转向下一页
                            countdownMills = SHOW_RESULT_MILLS;
                            // Falls into showResult, which waits 1000 ms, that is 50 ticks.
                            readStatus = ReadStatus.showResult;

                        case showResult:
                            //准备播放下一段音频
                            if (countdownMills > 0) {
                                countdownMills -= tickMills;
                            } else {
                                //切页期间暂停状态处理
                                pageTurning = true;
                                // Setting pageTurning holds the loop idle, so the page change is
                                // posted once; scrolling going idle clears it, and onPageSelected
                                // then sets toplay.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isFinishing()) return;
                                        int currentItem = viewPager.getCurrentItem();
                                        // On the last page the activity logs the view event and
                                        // closes instead of turning the page.
                                        if (currentItem == pageInfos.size() - 1) {
                                            EventTrackHelper.getInstance().addView(EventTrackHelper.EventId.DailyStoreBookView.name());
                                            finish();
                                        } else {
                                            viewPager.setCurrentItem(++currentItem);
                                        }
                                    }
                                });
                            }
                            break;

                        case toreplay:
                            //开始播放录音内容
                            readStatus = ReadStatus.replaying;
                            // If the page has no record file nothing plays, and replaying falls
                            // back to idle on the next tick.
                            playRecord();
                            uiRefreshViews();
                            break;

                        case replaying:
                            //录音播放完毕
                            if (!MediaPlayerHelper.getInstance().isPlaying()) {
                                readStatus = ReadStatus.idle;
                                uiRefreshViews();
                            }
                            break;
                    }
                }

                //页面暂停
                MediaPlayerHelper.getInstance().stop();
                // Runs when resumed is cleared and makes sure no recording outlives the loop.
                stopRecord(0);
            }
        });
    }

    /**
     * When refreshImmediately is true or nothing is playing, the fragment gets a duration of 0 and
     * a position of -1. The view is updated only when the fragment reports a colour change, and
     * only if the same page is still shown.
     */
    private void refreshTextColor(boolean refreshImmediately) {
        int duration = 0;
        int currentDuration = -1;
        MediaPlayer mediaPlayer = MediaPlayerHelper.getInstance().getMediaPlayer();
        if (!refreshImmediately && mediaPlayer != null && mediaPlayer.isPlaying()) {
            duration = mediaPlayer.getDuration();
            currentDuration = mediaPlayer.getCurrentPosition();
        }
        final int pageIndex = viewPager.getCurrentItem();
        final PictureReadFragment fragment = (PictureReadFragment) pageAdapter.getItem(pageIndex);
        // 文字颜色改变时才刷新
        if (fragment.colorChanged(duration, currentDuration)) {
            final int copyDuration =duration;
            final int copyPosition =currentDuration;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || viewPager.getCurrentItem() != pageIndex) {
                        return;
                    }
                    fragment.setText(true, copyDuration, copyPosition);
                }
            });
        }
    }

    /**
     * Lets the background loop call refreshViews, which changes views and so must run on the UI
     * thread.
     */
    private void uiRefreshViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshViews();
            }
        });
    }

    /**
     * Resets all three buttons to their default images, then highlights the one that matches
     * readStatus; the idle, showResult and evaluation states keep the defaults.
     */
    private void refreshViews() {
        //重置按钮状态
        playButton.setImageResource(R.mipmap.btn_replay);
        recordButton.setImageResource(R.mipmap.btn_read);
        replayButton.setImageResource(recordFileExists ? R.mipmap.btn_myplay_notplaying : R.mipmap.btn_myplay_grey);
        replayButton.setEnabled(recordFileExists);
        if (!isRecording()) {
            // Shrinks the volume indicator to 1 dp whenever no recording is running.
            resizeVolume(1);
        }

        switch (readStatus) {
            case idle:
            case showResult:
                return;

            case toplay:
            case playing:
                playButton.setImageResource(R.mipmap.btn_replaying);
                break;

            case torecord:
            case recording:
                recordButton.setImageResource(R.mipmap.icn_recording);
                break;
            case toevaluation:
            case evaluating:
                return;

            case toreplay:
            case replaying:
                replayButton.setImageResource(recordFileExists ? R.mipmap.btn_myplay_playing : R.mipmap.btn_myplay_grey);
                break;
        }
    }

    /**
     * Time in milliseconds of the last volume redraw; the recording step uses it to redraw no more
     * often than every 50 ms.
     */
    long lastVolumeTime;

    private void uiShowVolume() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showVolume();
            }
        });
    }

    /**
     * Maps a level of 0 to 100 to a size in dp: 0 gives 62, otherwise 67 plus half the level, for
     * example 40 gives 87 and 100 gives 117.
     */
    private void showVolume() {
        int volume = getVolume();
        if (volume == 0) {
            resizeVolume(62);
        } else {
            resizeVolume(67 + volume / 2f);
        }
    }

    /**
     * Keeps the indicator square by giving width and height the same pixel size.
     */
    private void resizeVolume(float dp) {
        float px = DisplayUtil.dp2px(PictureReadActivity.this, dp);
        ViewGroup.LayoutParams params = volumeView.getLayoutParams();
        params.width = params.height = (int) px;
        volumeView.setLayoutParams(params);
    }

    /**
     * Updates recordFileExists and returns the path, so playRecord can reuse it without looking it
     * up again.
     */
    private String checkRecordFile(int pageIndex) {
        String recordFilePath = pageInfos.get(pageIndex).getRecordFile();
        recordFileExists = FileUtils.fileIsExist(recordFilePath);
        return recordFilePath;
    }

    private void playVoice() {
        int pageIndex = viewPager.getCurrentItem();
        MediaPlayerHelper.getInstance().playFile(getApplicationContext(), pageInfos.get(pageIndex).audioInfo.getDstFile(), null);
    }

    private void playRecord() {
        String recordFilePath = checkRecordFile(viewPager.getCurrentItem());
        if (!recordFileExists) {
            Log.e(TAG, "playRecord file not exist!");
            return;
        }
        MediaPlayerHelper.getInstance().playFile(getApplicationContext(), recordFilePath, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            am.adjustStreamVolume(MediaPlayerHelper.getInstance().getAudioStreamType(), AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            am.adjustStreamVolume(MediaPlayerHelper.getInstance().getAudioStreamType(), AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The expected length is at least 4000 ms: a 3200 ms clip asks for 4000, a 5500 ms clip for
     * 5500. The result arrives through evalListener.
     */
    private void recordVoice(final int duration) {
        Log.w(TAG, "start recording");
        int pageIdx = viewPager.getCurrentItem();
        String text = pageInfos.get(pageIdx).pagesBean.getText();
        EvalRequest request = new EvalRequest(text, pageInfos.get(pageIdx).getRecordFile(), "BookStoreReading",
                Math.max(duration, 4000), 2000L, 10000L, true, 0L, evalListener);
        GkidEval.getInstance().startEval(request);
    }

    private int getVolume() {
        // Takes 20 off the raw level and clamps the result to 0 to 100; for example, 35 gives 15
        // and 150 gives 100.
        int volume = VadRecordHelper.getInstance().getVolume() - 20;
        if (volume <= 0) {
            volume = 0;
        } else {
            if (volume == 0) {
                volume = 1;
            }
            if (volume > 100) {
                volume = 100;
            }
        }
        return volume;
    }

    private boolean isRecording() {
        return VadRecordHelper.getInstance().isRecording();
    }

    /**
     * Recording is ended by stopping the evaluation through GkidEval, not by calling
     * VadRecordHelper directly.
     */
    private void stopRecord(int removeTicks) {
        GkidEval.getInstance().stopEval();
    }

    /**
     * Each state whose name begins with "to" lasts one tick and starts an action; the other states
     * wait on a timer, on playback, or on a button.
     */
    enum ReadStatus {
        idle,
        toplay,
        playing,
        toRecordStart,
        recordStarting,
        torecord,
        recording,
        toevaluation,
        evaluating,
        toShowResult,
        showResult,
        toreplay,
        replaying
    }
}
