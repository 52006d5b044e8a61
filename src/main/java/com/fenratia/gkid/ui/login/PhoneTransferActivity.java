/*
 * Lets a logged-in user change the phone number bound to the account in two verification rounds.
 * First, tapping the transfer button opens TransferCodeActivity with REQUEST_CODE_OLD_PHONE to
 * confirm the current number by SMS. On RESULT_OK, onActivityResult reveals an input panel for the
 * new number. When the new number passes the length and pattern checks and the registration
 * request succeeds, TransferCodeActivity is opened again with REQUEST_CODE_TRANSFER. A successful
 * result from it updates the masked number on screen, oldPhone, and the phone stored in
 * NetworkApi's login response, so later rounds start from the new number.
 */
package com.fenratia.gkid.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.fenratia.gkid.utils.JsonUtils;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.PhoneRegisteredReq;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.LogUtil;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;

public class PhoneTransferActivity extends BaseActivity {

    private static final String TAG = "TransferPhone";

    private ImageView iv_back;
    private TextView tv_content;
    private TextView tv_transfer;
    private View input_stub;
    private EditText input_et_phone;
    private ImageView input_iv_back;
    private TextView input_tv_next;

    /**
     * Holds the number currently bound to the account. It is passed to the first verification
     * round and replaced after a successful transfer.
     */
    private String oldPhone;

    @Override
    public int getLayoutId() {
        return R.layout.activity_phone_transfer;
    }

    @Override
    public void findViews() {
        super.findViews();
        iv_back = findViewById(R.id.iv_back);
        tv_content = findViewById(R.id.tv_content);
        tv_transfer = findViewById(R.id.tv_transfer);
        input_stub = findViewById(R.id.input_stub);
        input_et_phone = input_stub.findViewById(R.id.input_et_phone);
        input_iv_back = input_stub.findViewById(R.id.input_iv_back);
        input_tv_next = input_stub.findViewById(R.id.input_tv_next);

        initViewContent();
    }

    /**
     * With no stored phone there is nothing to transfer, so the activity closes at once.
     */
    private void initViewContent() {
        String phone = NetworkApi.getInstance().getLoginRsp().getUser().getPhone();
        if (TextUtils.isEmpty(phone)) {
            finish();
            return;
        }
        oldPhone = phone;
        // Only the first three characters and those from index 8 on go into the masked text. For
        // 13812345678 the arguments are 138 and 678.
        String content = getString(R.string.phone_transfer_content, phone.substring(0, 3), phone.substring(8));
        tv_content.setText(content);
    }

    @Override
    public void setListeners() {
        // throttleFirst(1, SECONDS) passes the first click and drops any further clicks within the
        // next second, which stops double launches.
        addDisposable(RxView.clicks(iv_back)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(v -> finish()));

        addDisposable(RxView.clicks(tv_transfer)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(v -> {
                    TransferCodeActivity.launch(this, TransferCodeActivity.REQUEST_CODE_OLD_PHONE, oldPhone);
                    addClick(EventTrackHelper.EventId.LLChangeBindMobileNO.name());
                }));

        addDisposable(RxView.clicks(input_iv_back)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::hideInputStub));

        // Runs two checks in order: an empty field gets one message, and a non-matching number
        // gets another. Only a number that passes both reaches the network request.
        addDisposable(RxView.clicks(input_tv_next)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> {
                    String phoneNo = input_et_phone.getText().toString().trim();
                    if (TextUtils.isEmpty(phoneNo)) {
                        Toast.makeText(this, getString(R.string.phone_input_hint), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (!isPhoneValid(phoneNo)) {
                        Toast.makeText(this, getString(R.string.phone_no_input_invalid), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    onPhoneNoValid(phoneNo);
                }));

        input_et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = s.toString().trim();
                // Next is enabled only when the trimmed text is exactly 11 characters long.
                // isPhoneValid still checks the digits when it is clicked.
                if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                    input_tv_next.setEnabled(true);
                } else {
                    input_tv_next.setEnabled(false);
                }
            }
        });
    }

    private boolean isPhoneValid(String phoneNo) {
        // Matches 11 digits: a 1, then a digit from 3 to 9, then nine more digits. For example,
        // 13812345678 passes and 12812345678 fails.
        Pattern pattern = Pattern.compile("^[1][3-9][0-9]{9}$");
        Matcher matcher = pattern.matcher(phoneNo);
        return matcher.matches();
    }

    /**
     * Any successful emission from isPhoneRegistered leads to the code screen, and the response
     * content is not inspected. An error only shows its message in a toast.
     */
    private void onPhoneNoValid(String phoneNo) {
        addDisposable(NetworkApi.getInstance()
                .isPhoneRegistered(new PhoneRegisteredReq(phoneNo))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    TransferCodeActivity.launch(PhoneTransferActivity.this, TransferCodeActivity.REQUEST_CODE_TRANSFER, phoneNo);
                }, e -> {
                    Toast.makeText(PhoneTransferActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }));
    }

    private void showSoftKeyboard() {
        input_et_phone.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input_et_phone, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Takes a Unit so it can be used directly as the subscriber for RxView click events.
     */
    public void hideInputStub(Unit v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input_et_phone.getWindowToken(), 0);
        input_stub.setVisibility(View.GONE);
    }

    public static void launch(Activity activity) {
        JsonUtils.launchActivity(activity, PhoneTransferActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Both RESULT_OK and TransferCodeActivity's failure code close the input panel and
        // keyboard. A plain back press returns RESULT_CANCELED, which falls outside this check, so
        // the panel stays open for another try.
        if (requestCode == TransferCodeActivity.REQUEST_CODE_TRANSFER) {    //换绑
            if (resultCode == RESULT_OK || resultCode == TransferCodeActivity.RESULT_NOT_OK) {
                if (input_stub.getVisibility() == View.VISIBLE) {
                    input_stub.setVisibility(View.GONE);
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input_et_phone.getWindowToken(), 0);

                if (resultCode == RESULT_OK && data != null) {
                    onTransferSuc(data.getStringExtra(VerifyCodeActivity.EXTRA_TRANSFER_PHONE_NO));
                }
            }
        } else if (requestCode == TransferCodeActivity.REQUEST_CODE_OLD_PHONE && resultCode == RESULT_OK) {    //旧手机号验证
            // The old number has just been verified. The field is cleared so the new number starts
            // from empty, and the keyboard is raised for it.
            input_et_phone.setText("");
            input_stub.setVisibility(View.VISIBLE);
            showSoftKeyboard();
        }
    }

    /**
     * Uses the number returned by TransferCodeActivity under EXTRA_TRANSFER_PHONE_NO. It updates
     * the display, the local copy and the session user so that all three agree.
     */
    private void onTransferSuc(String transferPhoneNo) {
        if (TextUtils.isEmpty(transferPhoneNo)) {
            LogUtil.e(TAG, "no phone no!!!");
            return;
        }

        String content = getString(R.string.phone_transfer_content,
                transferPhoneNo.substring(0, 3),
                transferPhoneNo.substring(8));
        tv_content.setText(content);
        oldPhone = transferPhoneNo;
        NetworkApi.getInstance().getLoginRsp().getUser().setPhone(transferPhoneNo);
    }
}
