/*
 * Read-modify-write helpers that set or clear bits in a view's system UI visibility flags and in a
 * window's fullscreen flag, leaving all other bits unchanged.
 */
package com.fenratia.gkid.utils;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class SystemUiVisibilityUtil {
    public static void addFlags(View view, int flags) {
        view.setSystemUiVisibility(view.getSystemUiVisibility() | flags);
    }

    public static void clearFlags(View view, int flags) {
        view.setSystemUiVisibility(view.getSystemUiVisibility() & ~flags);
    }

    public static boolean hasFlags(View view, int flags) {
        // True only when every bit of flags is set; with flags of 0 it is always true.
        return (view.getSystemUiVisibility() & flags) == flags;
    }

    public static void hideStatusBar(Window window, boolean hide) {
        WindowManager.LayoutParams lp = window.getAttributes();
        if (hide) {
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        window.setAttributes(lp);
        // This runs for both values of hide, and nothing here clears the flag again.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
}
