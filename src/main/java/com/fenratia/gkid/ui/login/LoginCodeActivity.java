/*
 * Collects a six-digit SMS code for the phone number passed in by LoginPhoneActivity, then signs
 * the user in or binds the phone to the signed-in account. The time of the last SMS to each number
 * is kept in SharedPreferences. Opening the page sends a code only when that time is over
 * SMS_MIN_INTERVAL old, and the resend countdown is measured from it. Typed or pasted digits are
 * spread over six boxes, and the sixth one triggers login. On success the login reply is saved,
 * RESULT_OK goes back to the caller and a LoginEvent is posted.
 */
package com.fenratia.gkid.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.LoginReq;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.network.user.SmsReq;
import com.fenratia.gkid.network.user.SmsRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.user.newest.FirstUserInfoActivity;
import com.fenratia.gkid.utils.SharedPreferencesHelper;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 验证码输入页
 */
public class LoginCodeActivity extends BaseActivity {
    private static final String TAG = "LoginCodeActivity";
    private static final String TAG_PHONE_NO = "phone";
    /**
     * Number of code boxes; afterTextChanged also cuts input at six characters and logs in once
     * that many are present.
     */
    private static final int CODE_NUM = 6;
    /**
     * Minimum gap in milliseconds between two SMS sends to the same number, which also sets the
     * length of the countdown.
     */
    private static final int SMS_MIN_INTERVAL = 60000;
    private LinearLayout ll_code;
    private TextView tv_sms_to;
    private EditText et_code;
    private TextView[] tv_codes;
    /**
     * Set while a login request is in flight, so retyping the sixth digit cannot start a second
     * request; both result paths clear it.
     */
    boolean loggingIn = false;

    private TextView tv_get_code;
    /**
     * Kept apart from the general disposables so stopCountDown can cancel just the countdown after
     * a failed send.
     */
    Disposable countDownDisposable;

    private String phoneNo;

    /**
     * Started for a result so the caller, LoginPhoneActivity with REQUEST_LOGIN, can close itself
     * when this page reports RESULT_OK.
     */
    public static void launch(Activity activity, int reqCode, String phone) {
        Intent intent = new Intent(activity, LoginCodeActivity.class);
        intent.putExtra(TAG_PHONE_NO, phone);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    public final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Restored state takes priority and returns early; otherwise the number comes from the
        // launch intent.
        if (savedInstanceState != null) {
            phoneNo = savedInstanceState.getString(TAG_PHONE_NO);
            return;
        }

        phoneNo = getIntent().getStringExtra(TAG_PHONE_NO);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(TAG_PHONE_NO, phoneNo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void findViews() {
        super.findViews();
        ll_code = findViewById(R.id.ll_code);
        tv_sms_to = findViewById(R.id.tv_sms_to);
        et_code = findViewById(R.id.et_code);
        et_code.requestFocus();
        tv_codes = new TextView[CODE_NUM];
        tv_codes[0] = findViewById(R.id.tv_code_0);
        tv_codes[1] = findViewById(R.id.tv_code_1);
        tv_codes[2] = findViewById(R.id.tv_code_2);
        tv_codes[3] = findViewById(R.id.tv_code_3);
        tv_codes[4] = findViewById(R.id.tv_code_4);
        tv_codes[5] = findViewById(R.id.tv_code_5);
        tv_get_code = findViewById(R.id.tv_get_code);

        setCollapseToolbarBack(true);
        setToolbarTitle("输入验证码");

        tv_sms_to.setText("验证码已发送至 " + phoneNo);
    }

    @Override
    public final void setListeners() {
        super.setListeners();
        LoginCodeActivity activity = this;

        // Tapping the code row refocuses et_code and asks for the keyboard, so the six boxes take
        // input through that one field.
        ll_code.setOnClickListener(view -> {
            activity.showSoftKeyboard();
        });

        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Input longer than six characters is cut, so a longer pasted string fills the
                // boxes with its first six characters.
                if (str.length() > 6) {
                    str = str.substring(0, 6);
                }

                // 可能出现了粘贴的情况，遍历处理所有的验证码
                for (int i = 0; i < CODE_NUM; i++) {
                    if (i < str.length()) {
                        tv_codes[i].setText(String.valueOf(str.charAt(i)));
                    } else {
                        tv_codes[i].setText("");
                    }
                }

                // A full code logs in at once. Clearing et_code after a failed login runs this
                // watcher again with an empty string, which blanks every box and skips login.
                if (str.length() >= CODE_NUM) {
                    login(str);
                }
            }
        });

        // A manual resend records a fresh time and restarts the countdown; the button is
        // re-enabled only when a countdown ends or a send fails.
        addDisposable(RxView.clicks(tv_get_code).throttleFirst(1, TimeUnit.SECONDS)
        .subscribe(v -> {
            activity.sendSms();
            activity.startCountDown();
        }));

        // On opening, a code is sent only when the last send to this number is older than
        // SMS_MIN_INTERVAL, and startCountDown runs either way. Right after a send it reads an
        // elapsed time near zero and counts the full interval; reopening 45 seconds after a send
        // gives (60000 - 45000) / 1000 = 15 seconds.
        if (canSendSms()) {
            sendSms();
        }
        startCountDown();
    }

    private long getSmsElipsedMills() {
        // A missing key reads as 0, the value a failed send writes back, so canSendSms treats both
        // cases as due for a send.
        long lastSentTime = SharedPreferencesHelper.getLong(this, "sms_to_" + phoneNo, 0);
        return System.currentTimeMillis() - lastSentTime;
    }

    private boolean canSendSms() {
        return getSmsElipsedMills() > SMS_MIN_INTERVAL;
    }

    private void sendSms() {
        // The time is saved before the request so the countdown started right after this call
        // measures from now; failures set it back to 0 below.
        SharedPreferencesHelper.saveLong(this, "sms_to_" + phoneNo, System.currentTimeMillis());
        LoginCodeActivity activity = this;
        addDisposable(NetworkApi.getInstance().sendSms(new SmsReq(phoneNo))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<SmsRsp>() {
            @Override
            public void accept(SmsRsp smsRsp) throws Exception {
                // 短信已发送成功
                if (!smsRsp.isSuccess()) {
                    // A reply that reports no success clears the saved time so the next opening of
                    // this page sends again, but the running countdown is not stopped.
                    SharedPreferencesHelper.saveLong(activity, "sms_to_" + phoneNo, 0);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A failed request clears the saved time, cancels the countdown and re-enables the
                // button, so the user can retry at once.
                loggingIn = false;
                SharedPreferencesHelper.saveLong(activity, "sms_to_" + phoneNo, 0);
                stopCountDown();
                enableGetCode();
                Toast.makeText(getApplicationContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    private void startCountDown() {
        // Remaining whole seconds of the interval, rounded down: 12500 ms elapsed gives (60000 -
        // 12500) / 1000 = 47.
        int totalSec = (SMS_MIN_INTERVAL - (int)getSmsElipsedMills()) / 1000;

        // Nothing is left to wait for, so the button is enabled and no timer starts.
        if (totalSec <= 0) {
            enableGetCode();
            return;
        }
        // No resend until the countdown ends: one code per number per SMS_MIN_INTERVAL.
        tv_get_code.setEnabled(false);

        LoginCodeActivity activity = this;
        // Ticks on the main thread from 0 with no initial delay. take keeps totalSec ticks and map
        // turns tick n into totalSec - (n + 1), so a 60-second wait shows 59 down to 1, and the
        // final value 0 re-enables the button.
        countDownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .take(totalSec)
                .map(sec -> totalSec - (sec + 1))
                .subscribe(sec -> {
                    if (sec <= 0) {
                        activity.enableGetCode();
                        return;
                    }
                    // Locale.CHINESE fixes how the seconds are formatted; the color is passed as a
                    // number and written as six hex digits.
                    activity.tv_get_code.setText(Html.fromHtml(String.format(Locale.CHINESE, "<font color='#%06X'>%d秒后可重新获取</font>", 0xAAAAAA, sec)));
                });
        addDisposable(countDownDisposable);
    }

    private void enableGetCode() {
        // Sets the label as well as the enabled flag, so the countdown text is replaced.
        tv_get_code.setText(Html.fromHtml(String.format("<font color='#%06X'>重新获取验证码</font>", 0x00ACFF)));
        tv_get_code.setEnabled(true);
    }

    private void stopCountDown() {
        // Does nothing when no countdown is held or it has already ended; the field is cleared
        // after disposing.
        if (countDownDisposable != null && !countDownDisposable.isDisposed()) {
            countDownDisposable.dispose();
            countDownDisposable = null;
        }
    }

    private void login(String code) {
        if (loggingIn) {
            return;
        }

        loggingIn = true;
        Observable<LoginRsp> rspObservable;
        // Binding is chosen only when a user is already signed in and that account has a non-empty
        // WeChat open id; it then calls phone() to attach the number, and otherwise login() with
        // the same request.
        boolean binding = App.getInstance().isLogin() && !TextUtils.isEmpty(App.getInstance().loginRsp.getUser().getWechat_open_id());
        if (binding) {
            rspObservable = NetworkApi.getInstance().phone(new LoginReq(phoneNo, code));
        } else {
            rspObservable = NetworkApi.getInstance().login(new LoginReq(phoneNo, code));
        }

        LoginCodeActivity activity = this;

        addDisposable(rspObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginRsp -> {
                    loggingIn = false;

                    // 登录成功，保存登录信息
                    NetworkApi.getInstance().saveLoginRsp(activity.getApplicationContext(), loginRsp);

                    // RESULT_OK lets LoginPhoneActivity finish itself. The event lets
                    // LoginSelectActivity close and PurchaseActivity reload, and it carries
                    // whether this was a binding.
                    activity.setResult(RESULT_OK);
                    EventBus.getDefault().post(new LoginEvent(true, binding));
                    // 没有填写过宝宝英文名，则去个人信息页填写
                    if (TextUtils.isEmpty(loginRsp.getChild().getEnglish_name())) {
                        FirstUserInfoActivity.launchWhenLogin(activity, loginRsp.getChild());
                    }
                    activity.finish();
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loggingIn = false;

                        String msg = throwable.getMessage();

                        // Only this exact server message is translated; any other message is shown
                        // as it came.
                        if ("sms code is incorrect".equals(msg)) {
                            msg = "验证码错误，请尝试重新输入";
                        }

                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        et_code.setText("");
                    }
                }));
    }

    private void showSoftKeyboard() {
        // Focus is requested first so et_code is the view the keyboard serves; SHOW_IMPLICIT marks
        // the request as not explicitly made by the user.
        et_code.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_code, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void setCollapseToolbarBack(boolean enable) {
        super.setCollapseToolbarBack(enable);
        if (enable) {
            // Uses this app's back icon once the superclass has enabled the back button.
            toolbar.setNavigationIcon(R.mipmap.icn_back);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_code;
    }
}
