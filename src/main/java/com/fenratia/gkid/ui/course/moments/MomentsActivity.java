/*
 * Hosts the two moments tabs in a full-screen activity that keeps the screen on. onCreate finishes
 * the activity if either course id from the intent is empty. Otherwise it shows the first-use
 * guide and the tab picked in initData. switchFragment reuses a tab fragment found by tag or in
 * saved state, or creates one by reflection. It puts that fragment in the container, highlights
 * its title and hands it the course ids. Throttled clicks on the titles and the close button drive
 * switching and closing, while recording with one-second volume polling runs until onDestroy.
 */
package com.fenratia.gkid.ui.course.moments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenratia.gkid.R;
import com.fenratia.gkid.audio.AudioRecordHelper;
import com.fenratia.gkid.audio.RecordVolumeHelper;
import com.fenratia.gkid.eventtrack.ShortVideoTabEvent;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.SharedPreferencesHelper;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class MomentsActivity extends BaseActivity {
    private static String TAG = "MomentsActivity";

    public static int VAD_FLAG_OFF = 0;
    public static int VAD_FLAG_ON = 1;
    /**
     * Static, so it is shared by all instances; starts as VAD_FLAG_OFF.
     */
    public static int VAD_FLAG = VAD_FLAG_OFF;

    private TextView tv_current;
    private TextView tv_all;
    private ImageView iv_close;
    private View guide_layout;

    private String general_course_id;
    private String user_course_id;

    /**
     * Kept so findFragment can look up fragments stored in the saved state.
     */
    private Bundle savedInstanceState;
    /**
     * Parallel to fragmentClasses: index 0 is the current-course tab and index 1 the all-moments
     * tab, and both lookups rely on this order.
     */
    private String[] fragmentTags = {"CurrentMomentsFragment", "AllMomentsFragment"};
    private Class[] fragmentClasses = {CurrentMomentsFragment.class, AllMomentsFragment.class};

    /**
     * Stays -1 until initData sets it from saved state or from the intent extra, which
     * defaults to 0.
     */
    private int currentIndex = -1;

    /**
     * Polling subscription; checked in startVad to avoid a second start and disposed in stopVad.
     */
    private Disposable volume;

    /**
     * Once this preference is true the guide stays hidden on later visits.
     */
    private static final String SP_GUIDE_HAS_SHOWN = "moments_guide_shown";

    @Override
    public int getLayoutId() {
        return R.layout.activity_moments;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        if (savedInstanceState != null) {
            // Bundle.getInt returns 0 when the key is absent, so a bundle without it selects tab
            // 0.
            currentIndex = savedInstanceState.getInt("currentIndex");
        } else if (getIntent() != null) {
            currentIndex = getTabIndex(getIntent());
        }
    }

    private int getTabIndex(Intent intent) {
        // Defaults to 0, the current-course tab, as launch sets no index.
        return intent.getIntExtra("currentIndex", 0);
    }

    @Override
    public void setListeners() {
        // throttleFirst lets only the first click in each one-second window through, so a quick
        // double tap acts once.
        addDisposable(RxView.clicks(iv_close)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new CloseClickListener(this)));

        addDisposable(RxView.clicks(tv_current)
                .throttleFirst(1, TimeUnit.SECONDS)
                .map(new CurrentTabClickMapper(this))
                .subscribe((Unit i) -> switchFragment(0)));

        addDisposable(RxView.clicks(tv_all)
                .throttleFirst(1, TimeUnit.SECONDS)
                .map(new AllTabClickMapper(this))
                .subscribe((Unit i) -> switchFragment(1)));

    }

    @Override
    public void findViews() {
        super.findViews();
        tv_current = findViewById(R.id.tv_current);
        tv_all = findViewById(R.id.tv_all);
        iv_close = findViewById(R.id.iv_close);
    }

    private void initGuideView() {
        guide_layout = findViewById(R.id.layout_moments_guide);
        ImageView guide_drag = findViewById(R.id.moments_guide_drag);
        // Defaults to false, so the guide shows until it has been dismissed once.
        boolean hasShown = SharedPreferencesHelper.getBoolean(this, SP_GUIDE_HAS_SHOWN, false);
        LogUtil.e("MomentsGuide", "initGuideView hasShownGuide: " + hasShown);
        if(hasShown) {
            guide_layout.setVisibility(View.GONE);
        } else {
            guide_layout.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.moments_guide_drag);
            guide_drag.startAnimation(anim);
        }
        // Set in both branches, even when the guide is already hidden.
        guide_layout.setOnTouchListener(new GuideTouchListener(this));
    }

    /**
     * Public so a touch listener can delegate to it. It returns true for every event, so touches
     * stop at the guide. Only ACTION_UP dismisses it, after performClick for accessibility.
     */
    public boolean onGuideTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP){
            v.performClick();
            onGuideDismiss();
        }
        return true;
    }

    private void onGuideDismiss() {
        guide_layout.setVisibility(View.GONE);
        // Persists the dismissal so initGuideView hides the guide from then on.
        SharedPreferencesHelper.saveBoolean(this, SP_GUIDE_HAS_SHOWN, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status and navigation bars; sticky immersive mode brings them back only
        // briefly on a swipe.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        general_course_id = getIntent().getStringExtra("general_course_id");
        user_course_id = getIntent().getStringExtra("user_course_id");
        // Both ids are needed by the tab fragments; when one is missing the activity finishes,
        // though startVad below still runs.
        if (TextUtils.isEmpty(general_course_id) || TextUtils.isEmpty(user_course_id)) {
            LogUtil.e(TAG, "Id is empty");
            finish();
        } else {
            initGuideView();
            switchFragment(currentIndex);
        }
        startVad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopVad();
    }

    // Starts recording and polls the volume helper every second after a 5 second delay.
    private void startVad() {
        // Returns early while a polling subscription is still live, so recording is not started
        // twice.
        if (volume != null && !volume.isDisposed()) return;

        RecordVolumeHelper recordVolumeHelper = new RecordVolumeHelper();
        // The same helper is given to the recorder and to the polling consumer.
        AudioRecordHelper.getInstance().startRecord(recordVolumeHelper);

        // The first tick comes after 5 seconds and then one every second, handled on an io thread.
        addDisposable(volume = Observable.interval(5, 1, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .subscribe(new VolumeConsumer(recordVolumeHelper)));
    }

    private void stopVad() {
        if (volume != null && !volume.isDisposed()) {
            volume.dispose();
        }
        // Stops and clears the shared recorder even if no polling subscription exists.
        AudioRecordHelper.getInstance().stopRecord(0);
        AudioRecordHelper.getInstance().clear();
    }

    /**
     * Returns false only when the fragment is neither found nor created; both callers ignore the
     * result.
     */
    private boolean switchFragment(int targetIndex) {
        Log.i(TAG, "switchFragment() " + targetIndex);
        Fragment targetFragment = findFragment(targetIndex);
        if (targetFragment == null) {
            try {
                // Reflection needs a public no-argument constructor; on failure the exception is
                // logged and nothing changes.
                targetFragment = (Fragment) fragmentClasses[targetIndex].newInstance();
            } catch (IllegalAccessException e) {
                LogUtil.e(TAG, "switchFragment " + e.getMessage());
            } catch (InstantiationException e) {
                LogUtil.e(TAG, "switchFragment " + e.getMessage());
            }
        }

        if (targetFragment == null) return false;

        FragmentManager fm = getSupportFragmentManager();
        // replace removes whatever fragment the container holds; commit only schedules the
        // transaction.
        fm.beginTransaction().replace(R.id.container, targetFragment, fragmentTags[targetIndex]).commit();

        currentIndex = targetIndex;
        switchTitle(currentIndex);

        // Because commit is asynchronous, a newly created fragment gets its ids before its view is
        // created and its first load runs.
        if (targetFragment instanceof AllMomentsFragment) {
            ((AllMomentsFragment) targetFragment).setInitData(general_course_id, user_course_id);
        } else if (targetFragment instanceof CurrentMomentsFragment) {
            ((CurrentMomentsFragment) targetFragment).setInitData(general_course_id, user_course_id);
        }

        return true;
    }

    /**
     * Index 0 highlights the current title and 1 the all title; any other index changes nothing.
     */
    private void switchTitle(int index) {
        if (index == 0) {
            tv_current.setBackgroundResource(R.drawable.bg_gary_22);
            tv_all.setBackground(null);
        } else if (index == 1) {
            // Records a track event every time tab 1 is shown, including on the first switch in
            // onCreate.
            addClick(EventTrackHelper.EventId.ShortVideo.name(), new ShortVideoTabEvent());
            tv_current.setBackground(null);
            tv_all.setBackgroundResource(R.drawable.bg_gary_22);
        }
    }

    /**
     * Looks up the fragment by tag first and falls back to the saved state only when a saved
     * bundle exists.
     */
    private Fragment findFragment(int index) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTags[index]);
        if (fragment == null && this.savedInstanceState != null) {
            fragment = getSupportFragmentManager().getFragment(this.savedInstanceState, fragmentTags[index]);
        }
        Log.i(TAG, "findFragment()  " + String.valueOf(fragment != null));
        return fragment;
    }

    /**
     * The extra names must match those read in onCreate; no tab index is set, so the first tab
     * opens.
     */
    public static void launch(Context context, String general_course_id, String user_course_id) {
        Intent intent = new Intent(context, MomentsActivity.class);
        intent.putExtra("general_course_id", general_course_id);
        intent.putExtra("user_course_id", user_course_id);
        context.startActivity(intent);
    }

}
