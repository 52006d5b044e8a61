/*
 * Shows short toasts through the application context from App.getInstance(), so callers need no
 * Context of their own.
 */
package com.fenratia.gkid.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.fenratia.gkid.App;

public class ToastUtil {

    public static void showShort(String message) {
        Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the throwable's message, or defaultMessage when it has none.
     */
    public static void showShort(Throwable throwable, String defaultMessage) {
        String message = throwable.getMessage();
        // TextUtils.isEmpty covers both a null and an empty message; for example, new Exception()
        // falls back to defaultMessage.
        showShort(TextUtils.isEmpty(message) ? defaultMessage : message);
    }
}
