/*
 * The launch flow runs in order: findViews picks a timed splash ad or goes straight on, showGuide
 * either skips to the consent check or sets up the guide pager, and askAgreement opens the main
 * screen or waits for AgreementActivity's result. Two preferences steer it: KEY_GUIDED, saved when
 * the start button is tapped, and "key_agree". The delayed next runnable is the shared step; it is
 * cancelled on an ad tap and on destroy so showGuide does not run twice.
 */
package com.fenratia.gkid.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.gkid.AdvertiseRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.SharedPreferencesHelper;

/**
 * The launcher: a valid splash ad for a moment, the five-page guide on the first run, the consent
 * screen until it is agreed, then the main screen.
 */
public class StartPageActivity extends BaseActivity {

    private static final String KEY_GUIDED = "StartPageGuided";
    private static final int REQUEST_AGREEMENT = 1;
    private static final long ADVERTISE_MILLIS = 3000;

    private ImageView ivAdvertise;
    private ViewPager vpGuide;
    private TextView tvStart;
    /**
     * One instance is kept so removeCallbacks can match the exact Runnable that postDelayed
     * queued.
     */
    private final Runnable next = this::showGuide;

    @Override
    public int getLayoutId() {
        return R.layout.activity_start_page;
    }

    @Override
    protected void findViews() {
        super.findViews();
        ivAdvertise = findViewById(R.id.iv_advertise);
        vpGuide = findViewById(R.id.vp_guide);
        tvStart = findViewById(R.id.tv_start);
        tvStart.setOnClickListener(v -> {
            // Saved before the consent check, so later starts skip the guide even if consent is
            // then declined.
            SharedPreferencesHelper.saveBoolean(this, KEY_GUIDED, true);
            askAgreement();
        });

        AdvertiseManager advertiseManager = AdvertiseManager.getInstance();
        AdvertiseRsp advertiseRsp = advertiseManager.getAdvertiseRsp(this);
        // The list is fetched again for the next start.
        advertiseManager.download(getApplicationContext());
        if (advertiseManager.isValid(this, advertiseRsp)) {
            ivAdvertise.setImageBitmap(BitmapFactory.decodeFile(advertiseManager.getImagePath(this, advertiseRsp)));
            ivAdvertise.setVisibility(View.VISIBLE);
            ivAdvertise.setOnClickListener(v -> {
                // Tapping the ad skips the wait; the queued runnable is removed first so showGuide
                // does not run again when the 3000 ms end.
                ivAdvertise.removeCallbacks(next);
                showGuide();
            });
            ivAdvertise.postDelayed(next, ADVERTISE_MILLIS);
        } else {
            showGuide();
        }
    }

    private void showGuide() {
        // Reached from both the timed and the tapped path, so the ad is hidden here in either
        // case.
        ivAdvertise.setVisibility(View.GONE);
        if (SharedPreferencesHelper.getBoolean(this, KEY_GUIDED, false)) {
            askAgreement();
            return;
        }
        vpGuide.setAdapter(new StartPageAdapter(this, getSupportFragmentManager()));
        vpGuide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The start button shows only on the last page: with four pages, position 3 shows
                // it and positions 0 to 2 hide it.
                tvStart.setVisibility(position == vpGuide.getAdapter().getCount() - 1 ? View.VISIBLE : View.GONE);
            }
        });
        vpGuide.setVisibility(View.VISIBLE);
    }

    private void askAgreement() {
        // Once "key_agree" is true, the consent screen is skipped.
        if (SharedPreferencesHelper.getBoolean(this, "key_agree", false)) {
            openMain();
        } else {
            startActivityForResult(new Intent(this, AgreementActivity.class), REQUEST_AGREEMENT);
        }
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing the launcher means Back from the main screen does not come back here.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AGREEMENT) {
            if (resultCode == Activity.RESULT_OK) {
                openMain();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops a still-pending next so showGuide cannot run after the activity is destroyed.
        ivAdvertise.removeCallbacks(next);
        super.onDestroy();
    }
}
