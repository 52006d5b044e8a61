/*
 * Holds the one dialog it closes, so each instance belongs to a single dialog; the clicked view is
 * not read.
 */
package com.fenratia.gkid.ui.me.order;

import android.app.Dialog;
import android.view.View;

/**
 * "Cancel" in a dialog: closes it.
 */
public class DismissDialogClickListener implements View.OnClickListener {

    private final Dialog dialog;

    public DismissDialogClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
