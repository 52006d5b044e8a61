package com.fenratia.gkid.utils.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenratia.gkid.utils.SystemUiVisibilityUtil;

/**
 * Single status bar settings for activities that lay out under the status bar.
 */
public class StatusBarCompat {

    /** The content is laid out under the status bar. */
    public static void setStatusBarTranslucent(Activity activity) {
        SystemUiVisibilityUtil.addFlags(activity.getWindow().getDecorView(),
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** Dark status bar icons when light is true (API 23 and up). */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        if (light) {
            SystemUiVisibilityUtil.addFlags(decorView, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            SystemUiVisibilityUtil.clearFlags(decorView, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /** Colors the status bar of a full-screen layout. */
    public static void setStatusBarColorFullScreen(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
