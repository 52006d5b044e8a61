package com.fenratia.gkid.utils;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import com.fenratia.gkid.ui.login.LoginSelectActivity;
import com.fenratia.gkid.widget.AlertDialog;

public class Dialogs {
    private static final String TAG = "Dialogs";

    /**
     * Asks the user to log in first; "去登录" opens the login screen, "取消" only closes the dialog.
     */
    public static void showLoginGuideDialog(Activity activity, FragmentManager fragmentManager, SourceFrom sourceFrom) {
        LogUtil.i(TAG, "showLoginGuideDialog() from " + sourceFrom);
        new AlertDialog(activity)
                .setMessage("请先登录")
                .setLeftBtn("取消", null)
                .setRightBtn("去登录", v -> LoginSelectActivity.launch(activity))
                .show();
    }
}
