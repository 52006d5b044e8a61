/*
 * Confirmation screen for a WeChat bind, showing the account's masked phone number and the child's
 * avatar. The follow button copies a fixed text to the clipboard, opens WechatFollowDialog and
 * records a BindWechatCompleteCopy click; the dialog checks whether its host is this activity to
 * choose its own event name.
 */
package com.fenratia.gkid.ui.main;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.NoDoubleClickListener;

public class WechatBindSuccessActivity extends BaseActivity {
    private static final String TAG = "WechatBindSuccessActivi";
    private TextView tv_phone;
    private ImageView iv_avatar;
    private TextView tv_follow;

    /**
     * Starts the screen from any activity with no extras, because every value it shows is read
     * from NetworkApi.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, WechatBindSuccessActivity.class));
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void findViews() {
        super.findViews();
        setCollapseToolbarBack(true);
        setToolbarTitle("绑定微信");
        tv_phone = findViewById(R.id.tv_phone);

        try {
            LoginRsp loginRsp = NetworkApi.getInstance().getLoginRsp();
            String phone = loginRsp.getUser().getPhone();
            // Keeps the first three characters and everything from index 7 on; an 11-character
            // number shows its first 3 and last 4 with four stars between. A phone shorter than 7
            // characters, or missing login data, throws, and the error is logged with the text
            // left unset.
            tv_phone.setText(String.format("%s****%s", phone.substring(0, 3), phone.substring(7)));
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }

        iv_avatar = findViewById(R.id.iv_avatar);

        LoginRsp loginRsp = NetworkApi.getInstance().getLoginRsp();
        // A null login response, child or avatar is logged, and the image keeps what the layout
        // defines.
        try {
            String avatarUrl = loginRsp.getChild().getAvatar();
            GlideUtils.showCircleImage(iv_avatar, avatarUrl);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }

        tv_follow = findViewById(R.id.tv_follow);

        tv_follow.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies a fixed label as plain text before the dialog offers to open WeChat.
                ClipData clipData = ClipData.newPlainText("text", "星河英语服务号");
                clipboardManager.setPrimaryClip(clipData);
                new WechatFollowDialog(WechatBindSuccessActivity.this).show();
                addClick(EventTrackHelper.EventId.BindWechatCompleteCopy.name());
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wechat_bind_success;
    }
}
