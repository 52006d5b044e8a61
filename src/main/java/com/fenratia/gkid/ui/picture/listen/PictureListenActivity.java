/*
 * Plays a picture book aloud page by page. Pages arrive as JSON in the launch intent or in saved
 * state, and a ViewPager shows them. While the activity is resumed, a single background voice
 * thread polls every 20 ms. It starts each page's audio through MediaPlayerHelper, stops it while
 * the pager moves or the user pauses, and asks the page fragment to recolour its text as playback
 * advances. About 1.2 s after a page's audio ends it turns to the next page, and after the last
 * page it marks the book as listened and finishes.
 */
package com.fenratia.gkid.ui.picture.listen;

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
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.audio.HeadsetPlugReceiver;
import com.fenratia.gkid.audio.MediaPlayerHelper;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.picture.PictureBookRecorder;
import com.fenratia.gkid.ui.picture.base.PicturePageAdapter;
import com.fenratia.gkid.ui.picture.base.PicturePageInfo;
import com.fenratia.gkid.utils.NoDoubleClickListener;
import com.fenratia.gkid.utils.SharedPreferencesHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PictureListenActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {
    public static final String TAG = "PictureListenActivity";

    /**
     * Milliseconds of silence kept after a page's audio ends before the pager moves on.
     */
    private static final int MAX_WAIT_MILLS = 1200;

    /**
     * Countdown for that silence, reduced by sleepInterval on each idle poll and reset to
     * MAX_WAIT_MILLS whenever audio is playing; with 1200 and 20 it takes 60 polls.
     */
    int remainingWait = MAX_WAIT_MILLS;
    /**
     * Poll period of the voice thread in milliseconds.
     */
    int sleepInterval = 20;
    String bookId = null;
    List<PicturePageInfo> pageInfos = null;
    ViewPager viewPager;
    ImageView playButton;
    /**
     * These volatile flags are written on the UI thread and read by the voice thread; voiceStarted
     * marks that the current page's audio has been started, so a player that is not playing then
     * means the audio has ended rather than not yet begun.
     */
    volatile boolean isPausing = false;
    volatile boolean pageScrolling = false;
    volatile boolean voiceStarted = false;
    PicturePageAdapter pageAdapter;

    private HeadsetPlugReceiver headsetPlugReceiver = new HeadsetPlugReceiver();

    /**
     * One thread, so a task queued by onResume runs only after the previous voice loop has left
     * its while loop.
     */
    ExecutorService voiceExecutor = Executors.newSingleThreadExecutor();
    /**
     * Cleared in onPause; the voice loop runs only while this is true.
     */
    volatile boolean resumed = false;

    /**
     * Pages cross the Intent as a Gson JSON string under "pageInfosJson", which initData parses
     * back.
     */
    public static void launch(Activity activity, String book_id, List<PicturePageInfo> pageInfos) {
        Log.d(TAG, "launch() called with: activity = [" + activity + "], book_id = [" + book_id + "], pageInfos = [" + pageInfos + "]");
        HeadsetPlugReceiver.setSpeaker(activity.getApplicationContext());
        Intent intent = new Intent(activity, PictureListenActivity.class);
        intent.putExtra("book_id", book_id);
        intent.putExtra("pageInfosJson", new Gson().toJson(pageInfos));
        activity.startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        out.putString("book_id", bookId);
        out.putString("pageInfosJson", new Gson().toJson(pageInfos));
        out.putBoolean("isPausing", isPausing);
        super.onSaveInstanceState(out);
    }

    @Override
    public final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        String pageInfosJson = null;
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString("book_id");
            pageInfosJson = savedInstanceState.getString("pageInfosJson");
            isPausing = savedInstanceState.getBoolean("isPausing");
        } else {
            try {
                bookId = getIntent().getStringExtra("book_id");
                pageInfosJson = getIntent().getStringExtra("pageInfosJson");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Called before the empty check, so it runs even for a launch that then finishes;
        // onDestroy calls endListening in every case.
        PictureBookRecorder.getInstance().startListening(bookId);

        if (TextUtils.isEmpty(bookId)) {
            Log.e(TAG, "book_id is empty!");
            finish();
            return;
        }

        if (!TextUtils.isEmpty(pageInfosJson)) {
            Gson gson = new Gson();
            // The TypeToken keeps the generic element type so Gson builds PicturePageInfo objects
            // rather than maps.
            pageInfos = gson.fromJson(pageInfosJson, new TypeToken<List<PicturePageInfo>>() {
            }.getType());
        }
        if (pageInfos == null || pageInfos.isEmpty()) {
            Log.e(TAG, "pageInfos is empty!");
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        // Keeps the screen on while this window is shown, since reading moves on without any
        // touch.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.activity_picture_listen;
    }

    @Override
    public final void findViews() {
        super.findViews();
        if (isFinishing()) return;
        viewPager = findViewById(R.id.viewPager);
        playButton = findViewById(R.id.iv_play);
        // The play icon shows while paused, the pause icon while playing.
        playButton.setImageResource(isPausing ? R.mipmap.btn_play : R.mipmap.btn_pause);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The title shows the current page over the total, starting at page 1.
        setToolbarTitle("1/" + pageInfos.size());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets a running voice task finish; that task exits once onPause has cleared
        // resumed.
        voiceExecutor.shutdown();
        PictureBookRecorder.getInstance().endListening();
    }

    @Override
    public final void setListeners() {
        super.setListeners();
        if (isFinishing()) return;

        // Each page is shown by a PictureListenFragment built from pageInfos.
        pageAdapter = new PicturePageAdapter(getSupportFragmentManager(), PictureListenFragment.class, pageInfos);
        viewPager.setAdapter(pageAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the first page reads "1/N".
                PictureListenActivity.this.setToolbarTitle((position + 1) + "/" + pageInfos.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // DRAGGING falls through to SETTLING. A user drag also clears voiceStarted, so
                    // the page the pager settles on starts its audio. Any scroll sets
                    // pageScrolling so the voice thread stops playback, and IDLE lets it resume.
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        voiceStarted = false;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        pageScrolling = true;
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        pageScrolling = false;
                        break;
                }
            }
        });
        viewPager.setCurrentItem(0);

        playButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Toggling either way clears voiceStarted, so on resume the voice thread calls
                // playVoice again for the current page.
                isPausing = !isPausing;
                voiceStarted = false;
                playButton.setImageResource(isPausing ? R.mipmap.btn_play : R.mipmap.btn_pause);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the voice loop at its next poll, which then stops the player.
        resumed = false;
        headsetPlugReceiver.unregister(getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // A new loop starts with no scroll in progress and the current page's audio not yet
        // started.
        pageScrolling = false;
        voiceStarted = false;
        startVoiceThread();
        headsetPlugReceiver.register(getApplicationContext());
    }

    private void startVoiceThread() {
        try {
            // The executor is shut down only at destroy, so this only waits about 100 ms on the UI thread.
            voiceExecutor.awaitTermination(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        voiceExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Initial delay of 75 × 20 ms = 1.5 s before the first page plays, cut short if
                // the activity is paused.
                for (int i = 0; i < 75; i++) {
                    if (!resumed) {
                        break;
                    }
                    try {
                        Thread.sleep(sleepInterval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                while (resumed) {
                    try {
                        Thread.sleep(sleepInterval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // While the pager is scrolling or the user has paused, any playback is stopped
                    // on each poll.
                    if (pageScrolling || isPausing) {
                        if (MediaPlayerHelper.getInstance().isPlaying()) {
                            MediaPlayerHelper.getInstance().stop();
                        }
                    } else {
                        if (MediaPlayerHelper.getInstance().isPlaying()) {
                            // Refreshing during playback keeps the text colour in step with the
                            // position; the countdown is reset so the silence after this clip is
                            // timed in full.
                            refreshTextColor();
                            if (remainingWait < MAX_WAIT_MILLS) {
                                remainingWait = MAX_WAIT_MILLS;
                            }
                        } else {
                            // The first non-playing poll on a page starts its audio.
                            if (!voiceStarted) {
                                voiceStarted = true;
                                playVoice();
                            } else {
                                // Audio has ended. One refresh on the first idle poll passes
                                // duration 0 and position -1 to the fragment, then the countdown
                                // runs: 1200 ms in 20 ms steps reaches 0 after 60 polls, about 1.2
                                // s.
                                if (remainingWait == MAX_WAIT_MILLS) {
                                    refreshTextColor();
                                }
                                if (remainingWait > 0) {
                                    remainingWait -= sleepInterval;
                                } else {
                                    // Setting pageScrolling stops this branch from firing again
                                    // before the UI thread turns the page; the pager's return to
                                    // IDLE clears it.
                                    pageScrolling = true;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isFinishing()) {
                                                return;
                                            }
                                            int pagePos = viewPager.getCurrentItem();
                                            // On the last page the book is recorded as listened
                                            // under "<bookId>_listened" and the activity closes;
                                            // otherwise the next page is shown and its audio
                                            // starts on a later poll.
                                            if (pagePos == pageInfos.size() - 1) {
                                                SharedPreferencesHelper.saveBoolean(getApplicationContext(), bookId + "_listened", true);
                                                finish();
                                            } else {
                                                viewPager.setCurrentItem(pagePos + 1);
                                                voiceStarted = false;
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
                // Leaving the loop after a pause always stops playback.
                MediaPlayerHelper.getInstance().stop();
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    private void playVoice() {
        // Plays the audio file of the page currently shown, with this activity passed as the
        // completion listener.
        int pagePos = viewPager.getCurrentItem();
        MediaPlayerHelper.getInstance().playFile(getApplicationContext(), pageInfos.get(pagePos).audioInfo.getDstFile(), this);
    }

    /**
     * Runs on the voice thread. It reads duration and position only while the player is playing,
     * otherwise it passes 0 and -1. The fragment decides through colorChanged whether a redraw is
     * needed, and setText runs on the UI thread only if the same page is still shown.
     */
    private void refreshTextColor() {
        MediaPlayer mPlayer = MediaPlayerHelper.getInstance().getMediaPlayer();
        int duration = 0;
        int currentPosition = -1;
        if (mPlayer != null && mPlayer.isPlaying()) {
            duration = mPlayer.getDuration();
            currentPosition = mPlayer.getCurrentPosition();
        }
        final int pagePos = viewPager.getCurrentItem();
        final PictureListenFragment fragment = (PictureListenFragment) pageAdapter.getItem(pagePos);
        if (fragment.colorChanged(duration, currentPosition)) {
            final int finalDuration = duration;
            final int finalCurrentPosition = currentPosition;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || viewPager.getCurrentItem() != pagePos) {
                        return;
                    }
                    fragment.setText(true, finalDuration, finalCurrentPosition);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys act on the stream type MediaPlayerHelper uses and show the system volume
        // panel; returning true consumes them so the default handling does not run.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(MediaPlayerHelper.getInstance().getAudioStreamType(), AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(MediaPlayerHelper.getInstance().getAudioStreamType(), AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
