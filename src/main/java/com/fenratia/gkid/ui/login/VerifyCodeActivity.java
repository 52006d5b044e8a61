/*
 * Verifies a phone number by sending an SMS code and collecting six digits. A hidden EditText
 * takes the input, and its text is copied one character per box into codeViews. Once six
 * characters are present, onCodeComplete receives them; here it does nothing, so subclasses supply
 * the check. The time of each send is saved per number in SharedPreferences, and the resend button
 * stays disabled with a countdown until 60 seconds have passed, even after the screen is reopened.
 * The phone number and request code survive recreation through onSaveInstanceState and initData.
 */
package com.fenratia.gkid.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenratia.gkid.utils.JsonUtils;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.SmsReq;
import com.fenratia.gkid.network.user.SmsRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.SharedPreferencesHelper;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class VerifyCodeActivity extends BaseActivity {
    public static final String EXTRA_TRANSFER_PHONE_NO = "transfer.phone";
    public static final String TAG_PHONE_NO = "phone";
    public static final String EXTRA_KEY_REQUEST_CODE = "extra.code.request";

    /**
     * Used as the number of code boxes and the length at which the code is complete.
     */
    public static final int CODE_NUM = 6;
    /**
     * Minimum gap between two SMS sends to the same number, in milliseconds (60 s).
     */
    public static final int SMS_MIN_INTERVAL = 60 * 1000;

    public String phoneNo;
    public LinearLayout codeLayout;
    public EditText codeInput;
    public TextView[] codeViews;
    public TextView getCodeButton;
    public Disposable countDownDisposable;

    public int requestCode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_code;
    }

    @Override
    public void initData(Bundle bundle) {
        // A null bundle means a fresh start, so values come from the intent. Otherwise they come
        // from the saved state. A missing request code becomes 0, which neither transfer branch
        // handles.
        if (bundle == null) {
            phoneNo = getIntent().getStringExtra(TAG_PHONE_NO);
            requestCode = getIntent().getIntExtra(EXTRA_KEY_REQUEST_CODE, 0);
        } else {
            phoneNo = bundle.getString(TAG_PHONE_NO);
            requestCode = bundle.getInt(EXTRA_KEY_REQUEST_CODE);
        }
    }

    @Override
    public void setListeners() {
        // The boxes are plain TextViews, so tapping the row gives focus to the hidden EditText and
        // opens the keyboard.
        codeLayout.setOnClickListener(v -> {
            codeInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(codeInput, 0);
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();

                // Boxes beyond the text length are cleared, which also empties them after a
                // deletion.
                for (int i = 0; i < CODE_NUM; ++i) {
                    if (i < text.length()) {
                        codeViews[i].setText(String.valueOf(text.charAt(i)));
                    } else {
                        codeViews[i].setText("");
                    }
                }

                // Only the first six characters are passed on. Each further change while six or
                // more remain calls onCodeComplete again.
                if (text.length() >= CODE_NUM) {
                    onCodeComplete(text.substring(0, CODE_NUM));
                }
            }
        });

        addDisposable(RxView.clicks(getCodeButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(v -> sendSms()));

        // A number with no saved time reads 0, which gives a very large elapsed value, so the
        // first visit sends at once. A send less than 60 s earlier only resumes the countdown.
        if (getSmsElipsedMills() > SMS_MIN_INTERVAL) {
            sendSms();
        } else {
            startCountDown();
        }
    }

    @Override
    public void findViews() {
        super.findViews();
        codeLayout = findViewById(R.id.ll_code);
        TextView smsTo = findViewById(R.id.tv_sms_to);
        codeInput = findViewById(R.id.et_code);
        codeInput.requestFocus();
        codeViews = new TextView[CODE_NUM];
        codeViews[0] = findViewById(R.id.tv_code_0);
        codeViews[1] = findViewById(R.id.tv_code_1);
        codeViews[2] = findViewById(R.id.tv_code_2);
        codeViews[3] = findViewById(R.id.tv_code_3);
        codeViews[4] = findViewById(R.id.tv_code_4);
        codeViews[5] = findViewById(R.id.tv_code_5);
        getCodeButton = findViewById(R.id.tv_get_code);

        setCollapseToolbarBack(true);
        setToolbarTitle(getString(R.string.phone_code_verify_title));
        smsTo.setText(getString(R.string.phone_code_verify_title_desc, phoneNo));
    }

    /**
     * The label goes through Html.fromHtml, so markup in the string resources is rendered rather
     * than shown as text.
     */
    private void enableGetCodeOrNot(boolean enable, String seconds) {
        getCodeButton.setEnabled(enable);
        getCodeButton.setText(Html.fromHtml(seconds));
    }

    /**
     * The preference key is sms_to_ followed by the phone number, so each number has its own
     * timer.
     */
    private long getSmsElipsedMills() {
        long lastSendSmsTime = SharedPreferencesHelper.getLong(this, JsonUtils.stringBuilderOf("sms_to_").append(phoneNo).toString(), 0);
        return System.currentTimeMillis() - lastSendSmsTime;
    }

    private void sendSms() {
        // The time is saved before the request so the countdown can measure from it. It is reset
        // to 0 on failure so the next attempt is not blocked.
        SharedPreferencesHelper.saveLong(this, JsonUtils.stringBuilderOf("sms_to_").append(phoneNo).toString(), System.currentTimeMillis());
        addDisposable(NetworkApi.getInstance().sendSmsV2(new SmsReq(phoneNo))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SmsRsp>() {
                    @Override
                    public void accept(SmsRsp rsp) throws Exception {
                        if (!rsp.isSuccess()) {
                            SharedPreferencesHelper.saveLong(VerifyCodeActivity.this, JsonUtils.stringBuilderOf("sms_to_").append(phoneNo).toString(), 0);
                            Toast.makeText(VerifyCodeActivity.this, rsp.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            startCountDown();
                        }
                    }
                }, (e) -> {
                    SharedPreferencesHelper.saveLong(VerifyCodeActivity.this, JsonUtils.stringBuilderOf("sms_to_").append(phoneNo).toString(), 0);
                    stopCountDown();
                    enableGetCodeOrNot(true, getString(R.string.phone_code_tip_send_again));
                    JsonUtils.showError(e, getApplicationContext(), 0);
                }));
    }

    /**
     * Derives the remaining seconds from the saved send time. This lets a countdown resume
     * correctly after the activity is reopened.
     */
    private void startCountDown() {
        // Integer division rounds down. For example, 15,400 ms elapsed gives (60,000 − 15,400) /
        // 1000 = 44, and the button then counts 43 down to 1 before being enabled on the last
        // tick.
        int count = (SMS_MIN_INTERVAL - (int) getSmsElipsedMills()) / 1000;
        if (count <= 0) {
            enableGetCodeOrNot(true, getString(R.string.phone_code_tip_send_again));
            return;
        }
        // Interval emits its first tick immediately, and take(count) stops after count ticks, so
        // the last value emitted is 0.
        countDownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .take(count)
                // ticks to remaining seconds
                .map(tick -> count - 1 - tick)
                .subscribe((aLong) -> {
                    if (aLong <= 0) {
                        enableGetCodeOrNot(true, getString(R.string.phone_code_tip_send_again));
                    } else {
                        enableGetCodeOrNot(false, getString(R.string.phone_code_tip_count, aLong));
                    }
                });

        addDisposable(countDownDisposable);
    }

    /**
     * Does nothing when no countdown is running. It clears the field after disposing so a new
     * countdown can start.
     */
    private void stopCountDown() {
        if (countDownDisposable == null || countDownDisposable.isDisposed()) {
            return;
        }

        countDownDisposable.dispose();
        countDownDisposable = null;
    }

    /**
     * Called from the text watcher with exactly six characters. Subclasses override it to submit
     * the code.
     */
    public void onCodeComplete(String text) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard that the code input may have opened so it does not stay up after the
        // screen closes.
        imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones initData reads on restore.
        outState.putString(TAG_PHONE_NO, phoneNo);
        outState.putInt(EXTRA_KEY_REQUEST_CODE, requestCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setCollapseToolbarBack(boolean back) {
        super.setCollapseToolbarBack(back);
        // Adds the back icon to the base toolbar only when back navigation is requested.
        if (back) {
            toolbar.setNavigationIcon(R.mipmap.icn_back);
        }
    }
}
