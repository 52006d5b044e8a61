package com.fenratia.gkid.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status and navigation bar look of an activity, set in one chain:
 * from(activity).setLightStatusBar(true).process(). Nothing changes until process().
 */
public class StatusBarUtil {

    private final Activity activity;
    private boolean lightStatusBar;
    private boolean transparentStatusBar;
    private boolean transparentNavigationBar;

    private StatusBarUtil(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarUtil from(Activity activity) {
        return new StatusBarUtil(activity);
    }

    /** Dark status bar icons, for a light background (API 23 and up). */
    public StatusBarUtil setLightStatusBar(boolean lightStatusBar) {
        this.lightStatusBar = lightStatusBar;
        return this;
    }

    /** The content is drawn under a transparent status bar. */
    public StatusBarUtil setTransparentStatusbar(boolean transparentStatusBar) {
        this.transparentStatusBar = transparentStatusBar;
        return this;
    }

    /** The content is drawn under a transparent navigation bar. */
    public StatusBarUtil setTransparentNavigationbar(boolean transparentNavigationBar) {
        this.transparentNavigationBar = transparentNavigationBar;
        return this;
    }

    public void process() {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (transparentStatusBar) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            SystemUiVisibilityUtil.addFlags(decorView,
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        if (transparentNavigationBar) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setNavigationBarColor(Color.TRANSPARENT);
            SystemUiVisibilityUtil.addFlags(decorView,
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (lightStatusBar) {
                SystemUiVisibilityUtil.addFlags(decorView, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                SystemUiVisibilityUtil.clearFlags(decorView, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Height of the status bar in pixels, how far content drawn under it must move down.
     */
    public static int getStatusBarOffsetPx(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
