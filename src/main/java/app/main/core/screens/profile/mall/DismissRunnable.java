package app.main.core.screens.profile.mall;

import android.app.Dialog;

/**
 * Dismisses the star-rain dialog once the game screen has been started.
 */
public class DismissRunnable implements Runnable {
    private final Dialog dialog;

    public DismissRunnable(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
