/*
 * Full-screen dialog that sends the user to the WeChat app. Tapping follow closes the dialog and
 * shows a toast if WeChat is not installed; otherwise it opens WeChat and records a click whose
 * event name depends on which activity hosts the dialog.
 */
package com.fenratia.gkid.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.NoDoubleClickListener;

public class WechatFollowDialog extends Dialog {
    private static final String TAG = "WechatFollowDialog";
    private View rootView;
    private Activity activity;
    private ConstraintLayout cl_background;
    private ConstraintLayout cl_dialog;
    private TextView tv_follow;
    private ImageView iv_close;

    public WechatFollowDialog(@NonNull Activity context) {
        super(context, R.style.dialog_bottom_full);
        init(context);
    }

    public WechatFollowDialog(@NonNull Activity context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Activity context) {
        // The host is needed for the event call and the instanceof check below, and it must be a
        // BaseActivity for the cast to succeed.
        activity = context;
        Window window = getWindow();
        // Inflated in the constructor and set to fill the whole window, so onCreate can find the
        // views in rootView.
        rootView = View.inflate(context, R.layout.dialog_wechat_follow, null);
        window.setContentView(rootView);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cl_background = rootView.findViewById(R.id.cl_background);
        cl_dialog = rootView.findViewById(R.id.cl_dialog);
        tv_follow = rootView.findViewById(R.id.tv_follow);
        iv_close = rootView.findViewById(R.id.iv_close);

        iv_close.setOnClickListener(v -> dismiss());

        tv_follow.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                try {
                    // Dismissing before the install check closes the dialog on both outcomes.
                    dismiss();
                    if (!App.getInstance().getIwxapi().isWXAppInstalled()) {
                        Toast.makeText(getContext(), "手机不支持微信", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Opens WeChat at its own start screen; the event recorded next is
                    // BindWechatCompleteJump when the host is WechatBindSuccessActivity and
                    // FollowWechatJump for any other host.
                    App.getInstance().getIwxapi().openWXApp();
                    ((BaseActivity) activity).addClick(
                            activity instanceof WechatBindSuccessActivity ?
                                    EventTrackHelper.EventId.BindWechatCompleteJump.name() :
                                    EventTrackHelper.EventId.FollowWechatJump.name()
                    );
                } catch (Exception e) {
                    // A missing API object or a host that is not a BaseActivity ends up here and
                    // is only logged.
                    LogUtil.e(TAG, e);
                }
            }
        });
    }
}
