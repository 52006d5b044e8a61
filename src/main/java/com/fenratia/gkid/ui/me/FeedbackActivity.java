/*
 * Collects a satisfaction rating and a free-text message from the user and posts them as feedback.
 * findViews fills the five rating rows in order and finds the text views, and setListeners then
 * relies on those fields. It makes the rows act as a single choice, caps the message at 200
 * characters with a live counter, and handles submit. On submit, the selected row becomes a score
 * through getSatis, a log upload is started, and a successful request closes the screen.
 */
package com.fenratia.gkid.ui.me;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenratia.gkid.utils.JsonUtils;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.UserFeedbackReq;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.LogManager;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.NoDoubleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity {

    private static final String TAG = "FeedbackActivity";

    /**
     * Order matters: index 0 is ll_satis_1, and getSatis scores each row by its position.
     */
    private List<LinearLayout> ll_satis = new ArrayList<>();
    private EditText et_message;
    private TextView tv_count;

    private void resetSatis() {
        for (LinearLayout linearLayout : ll_satis) {
            linearLayout.setSelected(false);
        }
    }

    /**
     * Scores the first selected row as twice its one-based position, so the third row gives 3 * 2
     * = 6 and results range from 2 to 10. With nothing selected it returns 0.
     */
    private int getSatis() {
        int i = 0;
        for (LinearLayout linearLayout : ll_satis) {
            i++;
            if (linearLayout.isSelected()) {
                return i * 2;
            }
        }

        return 0;
    }

    public static void launch(Activity activity) {
        JsonUtils.startActivity(activity, FeedbackActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void setListeners() {
        // Needs findViews to have run first. With an empty list no row would get a listener, and
        // et_message would still be null.
        for (LinearLayout linearLayout : ll_satis) {
            linearLayout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Clearing every row before selecting the tapped one keeps at most one row
                    // selected, which getSatis depends on.
                    resetSatis();
                    v.setSelected(true);
                }
            });
        }

        et_message.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the field has focus, the parent is told not to intercept touches, so drags
                // scroll the text inside the box instead of being taken by the parent. Returning
                // false still lets the EditText handle the event itself.
                if (v.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                }
                return false;
            }
        });

        et_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Truncating with setText fires this callback again with exactly 200 characters,
                // and that second call takes the else branch. setSelection(200) puts the cursor at
                // the end. Length counts UTF-16 chars, so pasting 205 chars keeps only the first
                // 200.
                if (s.toString().length() > 200) {
                    et_message.setText(s.toString().substring(0, 200));
                    et_message.setSelection(200);
                    tv_count.setText("200/200");
                    Toast.makeText(getApplicationContext(), "您最多能输入200个字", Toast.LENGTH_SHORT).show();
                } else {
                    tv_count.setText(s.length() + "/200");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.tv_submit).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A score of 0 (no row picked) is still sent; only an empty message stops
                // submission.
                int satis = getSatis();

                String message = et_message.getText().toString();
                if (TextUtils.isEmpty(message)) {
                    Toast.makeText(getApplicationContext(), "反馈内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The log upload is started before the request and does not depend on its outcome.
                LogManager.getInstance().upload(App.getInstance(), "4.0.2", "feedback", "feedback");

                // On success the screen closes. On failure the error is only logged, and the user
                // stays on the form and can submit again.
                addDisposable(NetworkApi.getInstance()
                        .userFeedback(new UserFeedbackReq(satis, message))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(rsp -> finish(), throwable -> LogUtil.e(TAG, throwable.getMessage())));
            }
        });
    }

    @Override
    public void findViews() {
        super.findViews();

        setCollapseToolbarBack(true);
        setToolbarTitle("用户反馈");

        ll_satis.add((LinearLayout)findViewById(R.id.ll_satis_1));
        ll_satis.add((LinearLayout)findViewById(R.id.ll_satis_2));
        ll_satis.add((LinearLayout)findViewById(R.id.ll_satis_3));
        ll_satis.add((LinearLayout)findViewById(R.id.ll_satis_4));
        ll_satis.add((LinearLayout)findViewById(R.id.ll_satis_5));
        et_message = findViewById(R.id.et_message);
        tv_count = findViewById(R.id.tv_count);
    }

    /**
     * Holds a single error string. Its private constructor means only code inside FeedbackActivity
     * can construct it directly.
     */
    public static class ErrorRsp {
        private ErrorRsp() {
        }

        private String error;

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }
    }
}
