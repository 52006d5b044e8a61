package app.common.core.ui.course;

import android.app.Dialog;
import android.view.View;

/**
 * Close button of the punch result dialog (month): dismisses it.
 */
public class DismissDialogClick implements View.OnClickListener {
    private final Dialog dialog;

    public DismissDialogClick(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
