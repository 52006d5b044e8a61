/*
 * Reuses VerifyCodeActivity's SMS sending, countdown and six-box code entry for the two
 * phone-transfer rounds. The request code is passed as an intent extra and read by the base
 * initData, and it decides what onCodeComplete sends. REQUEST_CODE_OLD_PHONE checks the code
 * against the number given at launch. REQUEST_CODE_TRANSFER asks the server to move the account
 * from the session's current phone to phoneNo. Every outcome ends in onTransferResult, which sets
 * the result and finishes, and PhoneTransferActivity reads that result in onActivityResult.
 */
package com.fenratia.gkid.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenratia.gkid.R;
import com.fenratia.gkid.eventtrack.TransferPhoneEvent;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.LoginReq;
import com.fenratia.gkid.network.user.PhoneTransferReq;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class TransferCodeActivity extends VerifyCodeActivity {
    public static final int REQUEST_CODE_TRANSFER = 1;  //换绑
    public static final int REQUEST_CODE_OLD_PHONE = 2; //旧手机号验证
    /**
     * -2 differs from both Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell
     * a failed check from a back press.
     */
    public static final int RESULT_NOT_OK = -2;         //验证或换绑失败

    private static final String TAG = "TransferCode";

    private ImageView iv_back;

    @Override
    public int getLayoutId() {
        return R.layout.activity_transfer_code;
    }

    @Override
    public void setListeners() {
        // Keeps the base listeners for code input, resending and the automatic first SMS, then
        // adds the back button.
        super.setListeners();
        addDisposable(RxView.clicks(iv_back)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe((unit) -> finish()));
    }

    /**
     * Replaces the base findViews without calling it, so the base toolbar setup is skipped. It
     * still fills every field that the base setListeners dereferences.
     */
    @Override
    public void findViews() {
        iv_back = findViewById(R.id.iv_back);
        codeLayout = findViewById(R.id.ll_code);
        TextView smsTo = findViewById(R.id.tv_sms_to);
        codeInput = findViewById(R.id.et_code);
        codeViews = new TextView[6];
        codeViews[0] = findViewById(R.id.tv_code_0);
        codeViews[1] = findViewById(R.id.tv_code_1);
        codeViews[2] = findViewById(R.id.tv_code_2);
        codeViews[3] = findViewById(R.id.tv_code_3);
        codeViews[4] = findViewById(R.id.tv_code_4);
        codeViews[5] = findViewById(R.id.tv_code_5);
        getCodeButton = findViewById(R.id.tv_get_code);

        // phoneNo here is the value initData read from the launch intent or the saved state.
        smsTo.setText(getString(R.string.phone_code_verify_title_desc, phoneNo));
    }

    public static void launch(Activity activity, int requestCode, String phone) {
        Intent intent = new Intent(activity, TransferCodeActivity.class);
        intent.putExtra(VerifyCodeActivity.TAG_PHONE_NO, phone);
        // The request code goes both into the intent, so onCodeComplete can branch on it, and into
        // startActivityForResult, so the caller's onActivityResult can branch on it too.
        intent.putExtra(EXTRA_KEY_REQUEST_CODE, requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCodeComplete(String code) {
        if (requestCode == REQUEST_CODE_OLD_PHONE) {
            addDisposable(NetworkApi.getInstance()
                    .verifyCode(new LoginReq(phoneNo, code))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(rsp -> onTransferResult(true), e -> {
                        onTransferResult(false);
                        Toast.makeText(TransferCodeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }));
        } else if (requestCode == REQUEST_CODE_TRANSFER) {
            // The old number is taken from the session user, not from an intent extra.
            // PhoneTransferActivity updates that user after each successful transfer.
            String oldPhone = NetworkApi.getInstance().getLoginRsp().getUser().getPhone();

            PhoneTransferReq req = new PhoneTransferReq(oldPhone, this.phoneNo, code);
            addDisposable(NetworkApi.getInstance()
                    .transferPhone(req)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(rsp -> {
                        if (!rsp.isSuccess()) {
                            onTransferResult(false);
                            Toast.makeText(this, rsp.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            onTransferResult(true);
                            Toast.makeText(this, R.string.phone_transfer_tips_suc, Toast.LENGTH_SHORT).show();
                        }
                        // One tracking event is recorded per response, with result 1 for success
                        // and 0 otherwise, plus the response text. The error branch records result
                        // 0 with the error message.
                        TransferPhoneEvent event = new TransferPhoneEvent();
                        event.result = rsp.isSuccess()?1:0;
                        event.response = rsp.toString();
                        addResult(EventTrackHelper.EventId.Change_Tele_NO_Result.name(), event);
                    }, e -> {
                        onTransferResult(false);
                        TransferPhoneEvent event = new TransferPhoneEvent();
                        event.result = 0;
                        event.response = e.getMessage();
                        addResult(EventTrackHelper.EventId.Change_Tele_NO_Result.name(), event);
                        Toast.makeText(TransferCodeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }));
        }
    }

    /**
     * On success the verified number goes back under EXTRA_TRANSFER_PHONE_NO, and
     * PhoneTransferActivity stores it as the new bound phone.
     */
    private void onTransferResult(boolean success) {
        if (success) {
            Intent data = new Intent();
            data.putExtra(VerifyCodeActivity.EXTRA_TRANSFER_PHONE_NO, phoneNo);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_NOT_OK);
        }

        finish();
    }
}
