/*
 * Full-screen dialog that greets the child by English name and offers to bind the account to
 * WeChat. Tapping bind closes the dialog; if the logged-in user has no union id and WeChat is
 * installed, it sends a WeChat authorization request through the app's shared API object,
 * otherwise it shows a toast. Unless WeChat is missing, a BindWechat click is then recorded
 * through the host activity.
 */
package com.fenratia.gkid.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.NoDoubleClickListener;
import com.fenratia.gkid.utils.SharedPreferencesHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.Locale;

public class WechatBindDialog extends Dialog {
    private static final String TAG = "WechatBindDialog";
    private View rootView;
    private ConstraintLayout cl_background;
    private ConstraintLayout cl_dialog;
    private TextView tv_hi;
    private TextView tv_bind;
    private ImageView iv_close;
    /**
     * Kept for event tracking and cast to BaseActivity there; a host of any other type throws a
     * ClassCastException, which the click handler's catch logs.
     */
    private Activity activity;

    public WechatBindDialog(@NonNull Activity context) {
        super(context, R.style.dialog_bottom_full);
        init(context);
    }

    public WechatBindDialog(@NonNull Activity context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * Inflates the layout in the constructor and makes the window fill the screen, so rootView
     * exists before onCreate looks up its children.
     */
    private void init(Activity context) {
        activity = context;
        Window window = getWindow();
        rootView = View.inflate(context, R.layout.dialog_wechat_bind, null);
        window.setContentView(rootView);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cl_background = rootView.findViewById(R.id.cl_background);
        cl_dialog = rootView.findViewById(R.id.cl_dialog);
        tv_hi = rootView.findViewById(R.id.tv_hi);
        tv_bind = rootView.findViewById(R.id.tv_bind);
        iv_close = rootView.findViewById(R.id.iv_close);

        try {
            // If the child or the name is missing, the error is logged and the greeting keeps its
            // layout text.
            tv_hi.setText(String.format(Locale.CHINA, "Hi, %s", NetworkApi.getInstance().getChild().getEnglish_name()));
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        iv_close.setOnClickListener(v -> dismiss());
        tv_bind.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                try {
                    // Dismissed first, so the dialog closes on every branch, including the early
                    // return below.
                    dismiss();
                    // An empty union id means the account is not bound to WeChat yet.
                    if (TextUtils.isEmpty(NetworkApi.getInstance().getLoginRsp().getUser().getUnion_id())) {
                        if (!App.getInstance().getIwxapi().isWXAppInstalled()) {
                            Toast.makeText(getContext(), "手机不支持微信绑定", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        LogUtil.i(TAG, "bind wechat");
                        SendAuth.Req req = new SendAuth.Req();
                        // Asks for the user-info scope with a fixed state value.
                        req.scope = "snsapi_userinfo";
                        req.state = "none";
                        App.getInstance().getIwxapi().sendReq(req);
                        // Sets the meBindWechat preference to false once the request has gone out.
                        SharedPreferencesHelper.saveBoolean(getContext(), "meBindWechat", false);
                    } else {
                        Toast.makeText(getContext(), "微信已绑定", Toast.LENGTH_LONG).show();
                    }
                    ((BaseActivity) activity).addClick(EventTrackHelper.EventId.BindWechat.name());
                } catch (Exception e) {
                    // Failures such as missing login data are logged, and the click is then not
                    // recorded.
                    LogUtil.e(TAG, e);
                }
            }
        });
    }
}
