/*
 * Takes a phone number and hands it to LoginCodeActivity. The get-code button is enabled once the
 * filtered input reaches eleven characters. A RESULT_OK from the code page closes this page too,
 * so a finished login leaves neither screen open. Binding mode changes only the toolbar title.
 */
package com.fenratia.gkid.ui.login;

import android.app.Activity;
import android.content.Intent;
import androidx.annotation.Nullable;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.PhoneNoInputFilter;
import com.jakewharton.rxbinding3.view.RxView;
import com.jakewharton.rxbinding3.widget.RxTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

/**
 * 手机号输入页
 */
public class LoginPhoneActivity extends BaseActivity {
    /**
     * Request code that onActivityResult checks against the code page's result.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int MAX_COUNT_TIME = 60;
    private static final String EXTRA_BINDING = "isBinding";
    private EditText et_phone_no;
    private TextView tv_get_code;

    /**
     * Without the extra, findViews reads isBinding as false and titles the page for login or
     * sign-up.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, LoginPhoneActivity.class);
        activity.startActivity(intent);
    }

    /**
     * isBinding: a signed-in user without a phone binds one (HomePurchaseActivity); the page is
     * titled for binding, and LoginCodeActivity binds through phone() as for any WeChat user.
     */
    public static void launch(Activity activity, boolean isBinding) {
        Intent intent = new Intent(activity, LoginPhoneActivity.class);
        intent.putExtra(EXTRA_BINDING, isBinding);
        activity.startActivity(intent);
    }

    @Override
    public final void findViews() {
        super.findViews();
        et_phone_no = findViewById(R.id.et_phone_no);
        tv_get_code = findViewById(R.id.tv_get_code);

        et_phone_no.requestFocus();
        // PhoneNoInputFilter limits what can be typed, and the length check in setListeners counts
        // the filtered text.
        et_phone_no.setFilters(new InputFilter[]{
                new PhoneNoInputFilter()});

        setCollapseToolbarBack(true);
        setToolbarTitle(getIntent().getBooleanExtra(EXTRA_BINDING, false) ? "绑定手机号" : "登录/注册");
    }

    @Override
    public final void setListeners() {
        super.setListeners();
        LoginPhoneActivity activity = this;

        // textChanges emits the current text first, so the button state is set on start. debounce
        // waits for 200 ms without changes and emits on a background scheduler, which is why
        // observeOn returns to the main thread before the view is touched.
        addDisposable(RxTextView.textChanges(et_phone_no)
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(charSequence -> {
                    // Eleven or more characters enable the button; shorter input, empty input
                    // included, disables it.
                    activity.tv_get_code.setEnabled(charSequence.length() >= 11);
                }));

        addDisposable(RxView.clicks(tv_get_code)
        .throttleFirst(1, TimeUnit.SECONDS)
        .subscribe(avoid -> {
            // The text is passed as typed. LoginCodeActivity sends the SMS itself, and its
            // RESULT_OK comes back to onActivityResult under REQUEST_LOGIN.
            LoginCodeActivity.launch(activity, REQUEST_LOGIN, activity.et_phone_no.getText().toString());
        }));
    }

    @Override
    public void setCollapseToolbarBack(boolean enable) {
        super.setCollapseToolbarBack(enable);
        // Uses this app's back icon once the superclass has enabled the back button.
        if (enable) {
            toolbar.setNavigationIcon(R.mipmap.icn_back);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_LOGIN == requestCode && RESULT_OK == resultCode) {
            // 登录成功,finish当前页面
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_phone;
    }
}
