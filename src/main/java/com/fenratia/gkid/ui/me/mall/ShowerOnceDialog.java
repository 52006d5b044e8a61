/*
 * Variant of ShowerDialog with its own layout, close listener and tracking event. Its start button
 * also stores 3 in shared preferences under a key built from the current user ID, so each account
 * keeps its own entry.
 */
package com.fenratia.gkid.ui.me.mall;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import app.main.core.screens.profile.mall.OnceCloseClickListener;
import app.main.core.screens.profile.mall.OnceDismissRunnable;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.NoDoubleClickListener;
import com.fenratia.gkid.utils.SharedPreferencesHelper;

public class ShowerOnceDialog extends ShowerDialog {
    private static final String TAG = "ShowerOnceDialog";

    public ShowerOnceDialog(@NonNull Activity context) {
        super(context, R.style.dialog_bottom_full);
    }

    public ShowerOnceDialog(@NonNull Activity context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Called from the ShowerDialog constructor, which inflates this layout; it needs the same
     * tv_shower and iv_close IDs.
     */
    @Override
    public int getLayoutId() {
        return R.layout.dialog_shower_once;
    }

    @Override
    public void bindListeners() {
        closeButton.setOnClickListener(new OnceCloseClickListener(this));

        showerButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                try {
                    ShowerActivity.launch(activity);
                    ((BaseActivity)activity).addClick(EventTrackHelper.EventId.StarGameHomeClick.name());
                    // Written after the launch and the tracking call, so if either throws, this
                    // value is not stored.
                    SharedPreferencesHelper.saveInt(activity, "shower_dialog_" + NetworkApi.getInstance().getUserID(), 3);
                    // Uses OnceDismissRunnable rather than DismissRunnable, with the same 200 ms
                    // delay.
                    v.postDelayed(new OnceDismissRunnable(ShowerOnceDialog.this), 200);
                } catch (Exception e) {
                    LogUtil.e(TAG, e);
                }
            }
        });
    }
}
