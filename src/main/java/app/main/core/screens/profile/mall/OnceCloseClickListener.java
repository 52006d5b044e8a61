package app.main.core.screens.profile.mall;

import android.app.Dialog;
import android.view.View;

/**
 * Close button of the one-time star-rain dialog: dismisses it.
 */
public class OnceCloseClickListener implements View.OnClickListener {
    private final Dialog dialog;

    public OnceCloseClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
