/*
 * Puts a single TextView into a floating system overlay window pinned to the top of the screen,
 * and keeps the view and window manager in static fields so later calls reuse them. The first
 * showMemoryWindow call creates the view and its window parameters. Later calls only make that
 * view visible again, and hideMemoryWindow hides it without removing it from the window manager.
 */
package com.fenratia.gkid.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenratia.gkid.App;

public class WindowUtil {

    private static final String TAG = "WindowUtils";
    private static WindowManager mWindowManager;
    private static TextView memoryView;

    /**
     * Uses the application instance as the context, so the overlay is not tied to any activity.
     */
    public static void showMemoryWindow() {
        showMemoryWindow(App.getInstance());
    }

    public static void showMemoryWindow(Context context) {

        // Once the view exists it is reused, so the window parameters below are set up only on the
        // first call.
        if (memoryView != null) {
            memoryView.setVisibility(View.VISIBLE);
            Log.d(TAG, "return cause already shown");
            return;
        }

        //内存显示窗
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        memoryView = new TextView(context);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Android O and later reject the older system-alert type for ordinary apps, so the overlay
        // type is chosen by API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // Not focusable keeps key input with the app underneath, and not touch modal lets touches
        // outside the view's bounds pass through.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The height is in raw pixels, not dp.
        params.height = 40;
        params.gravity = Gravity.TOP;
        // Without the overlay permission granted in the system settings, adding the window throws.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            mWindowManager.addView(memoryView, params);
        }
    }

    public static void hideMemoryWindow() {
        memoryView.setVisibility(View.INVISIBLE);
    }
}
