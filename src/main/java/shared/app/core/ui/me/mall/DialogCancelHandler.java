package shared.app.core.ui.me.mall;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel button of the exchange confirm dialog: closes the dialog, nothing is ordered.
 */
public class DialogCancelHandler implements View.OnClickListener {
    private final Dialog dialog;

    public DialogCancelHandler(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
