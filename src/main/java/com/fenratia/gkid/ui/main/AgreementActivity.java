/*
 * Shows the privacy agreement and reports the user's choice to the activity that started it.
 * Agreeing saves a "key_agree" flag in shared preferences, sets RESULT_OK and finishes; declining
 * just finishes, so the caller gets the default canceled result.
 */
package com.fenratia.gkid.ui.main;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.AgreementsHelper;
import com.fenratia.gkid.utils.SharedPreferencesHelper;
import com.fenratia.gkid.utils.statusbar.StatusBarCompat;
import com.jakewharton.rxbinding3.view.RxView;

import java.util.concurrent.TimeUnit;

public class AgreementActivity extends BaseActivity {

    private static final String TAG = "StartPageActivity";
    private TextView mTvPrivacyIntroduce;
    private static final String KEY_GUIDED = "StartPageGuided";

    @Override
    public void setLightStatusBar() {
        StatusBarCompat.setStatusBarTranslucent(this);
        // Dark status bar icons need API 23, so older devices get a black bar instead of a
        // transparent one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarCompat.setLightStatusBar(this, true);
            StatusBarCompat.setStatusBarColorFullScreen(this, Color.TRANSPARENT);
        } else {
            StatusBarCompat.setStatusBarColorFullScreen(this, Color.BLACK);
        }
    }

    @Override
    public void setListeners() {

        // throttleFirst ignores further taps for one second after the first one, so a double tap
        // cannot finish the screen twice.
        addDisposable(RxView.clicks(findViewById(R.id.tv_agree)).throttleFirst(1, TimeUnit.SECONDS).subscribe(unit -> finishWithResultOk()));
        addDisposable(RxView.clicks(findViewById(R.id.tv_no)).throttleFirst(1, TimeUnit.SECONDS).subscribe(unit -> finish()));
    }

    @Override
    public void findViews() {
        super.findViews();
        mTvPrivacyIntroduce = findViewById(R.id.tv_privacy_introduce);
        // LinkMovementMethod makes links inside the agreement text respond to taps.
        mTvPrivacyIntroduce.setMovementMethod(LinkMovementMethod.getInstance());
        mTvPrivacyIntroduce.setText(AgreementsHelper.getAgreeTip());
    }

    private void finishWithResultOk() {
        // The flag is saved before finishing, so it is stored by the time the caller receives
        // RESULT_OK.
        SharedPreferencesHelper.saveBoolean(getApplicationContext(), "key_agree", true);
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void showDialog() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_agreement;
    }

}
