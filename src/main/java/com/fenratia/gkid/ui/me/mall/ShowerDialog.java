/*
 * Full-screen dialog whose button starts the star-rain game. The constructor inflates
 * getLayoutId() into the window and sizes it to match the parent; onCreate then looks up the start
 * and close buttons and calls bindListeners. Subclasses swap the layout and listeners by
 * overriding those two methods. Because getLayoutId runs inside the constructor, an override must
 * not depend on the subclass's own fields.
 */
package com.fenratia.gkid.ui.me.mall;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import app.main.core.screens.profile.mall.CloseClickListener;
import app.main.core.screens.profile.mall.DismissRunnable;

import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.NoDoubleClickListener;

public class ShowerDialog extends Dialog {
    private static final String TAG = "ShowerDialog";

    public Activity activity;

    public TextView showerButton;
    public ImageView closeButton;

    public View contentView;

    public ShowerDialog(@NonNull Activity context) {
        super(context, R.style.dialog_bottom_full);
        initContent(context);
    }

    public ShowerDialog(@NonNull Activity context, @StyleRes int themeResId) {
        super(context, themeResId);
        initContent(context);
    }

    /**
     * Stores the activity for later launches and tracking. The layout must contain tv_shower and
     * iv_close for onCreate to find.
     */
    public void initContent(Activity context) {
        this.activity = context;
        Window dialogWindow = this.getWindow();
        contentView = View.inflate(context, getLayoutId(), null);
        dialogWindow.setContentView(contentView);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public int getLayoutId() {
        return R.layout.dialog_shower;
    }

    /**
     * Needs showerButton and closeButton, so it only works after onCreate has looked them up.
     */
    public void bindListeners() {
        closeButton.setOnClickListener(new CloseClickListener(this));

        showerButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                try {
                    // The cast requires a BaseActivity host. If it throws, ShowerActivity has
                    // already been launched, but the delayed dismiss is skipped and only the log
                    // remains.
                    ShowerActivity.launch(activity);
                    ((BaseActivity)activity).addClick(EventTrackHelper.EventId.StarGameStartCountTimeClick.name());
                    // Posts DismissRunnable for this dialog to run 200 ms later on the button's
                    // view.
                    v.postDelayed(new DismissRunnable(ShowerDialog.this), 200);
                } catch (Exception e) {
                    LogUtil.e(TAG, e);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showerButton = contentView.findViewById(R.id.tv_shower);
        closeButton = contentView.findViewById(R.id.iv_close);
        bindListeners();
    }
}
