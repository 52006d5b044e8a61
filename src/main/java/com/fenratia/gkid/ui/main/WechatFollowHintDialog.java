/*
 * Shows a full-screen hint dialog built from dialog_wechat_follow_hint and tied to the Activity
 * that created it. Both constructors go through init, which inflates the layout into rootView and
 * sizes the window before the dialog is shown. onCreate then looks up the views inside that same
 * rootView and wires them. Tapping the background dismisses the dialog, while tapping tv_follow
 * dismisses it, copies a fixed account name to the clipboard, opens WechatFollowDialog and records
 * a tracking click.
 */
package com.fenratia.gkid.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.NoDoubleClickListener;

public class WechatFollowHintDialog extends Dialog {

    private static final String TAG = "WechatFollowHintDialog";

    private Activity activity;
    private View rootView;

    private ConstraintLayout cl_background;
    private ConstraintLayout cl_dialog;
    private TextView tv_follow;


    /**
     * Uses the dialog_bottom_full theme when the caller gives no theme.
     */
    public WechatFollowHintDialog(@NonNull Activity context) {
        super(context, R.style.dialog_bottom_full);
        init(context);
    }

    public WechatFollowHintDialog(@NonNull Activity context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public static final int DEFAULT_VALUE = 0;

    /**
     * Runs from the constructors, so rootView already exists when onCreate searches it for views.
     */
    private void init(Activity context){
        activity = context;

        Window window = getWindow();

        //将布局文件设置给dialog
        rootView = View.inflate(context, R.layout.dialog_wechat_follow_hint, null);

        window.setContentView(rootView);

        //设置布局充满屏幕
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);   //LayoutParams.FILL_PARENT/MATCH_PARENT 通用  LayoutParams中的常量没有WRAP_PARENT
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cl_background = rootView.findViewById(R.id.cl_background);
        cl_dialog = rootView.findViewById(R.id.cl_dialog);
        tv_follow = rootView.findViewById(R.id.tv_follow);

        cl_background.setOnClickListener(v -> dismiss());
        // consume clicks on the dialog body so they don't reach the background
        cl_dialog.setOnClickListener(v -> { });

        tv_follow.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                WechatFollowHintDialog.this.dismiss();

                // The stored owning Activity, not this dialog that was just dismissed, supplies
                // the clipboard service.
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("text", "示例服务号"));

                // The next dialog is built on the stored Activity, which outlives this dismissed
                // one. The tracking call that follows casts that Activity to BaseActivity, so any
                // other Activity type would throw ClassCastException here.
                new WechatFollowDialog(activity).show();

                ((BaseActivity)activity).addClick(EventTrackHelper.EventId.FollowWechatCopy.name());
            }
        });
    }
}
