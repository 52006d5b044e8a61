package app.main.core.screens.profile.mall;

import android.app.Dialog;

/**
 * Dismisses the one-time star-rain dialog once the game screen has been started.
 */
public class OnceDismissRunnable implements Runnable {
    private final Dialog dialog;

    public OnceDismissRunnable(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
