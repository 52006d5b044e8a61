package app.main.core.screens.profile.mall;

import android.app.Dialog;
import android.view.View;

/**
 * Close button of the star-rain dialog: dismisses it.
 */
public class CloseClickListener implements View.OnClickListener {
    private final Dialog dialog;

    public CloseClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
