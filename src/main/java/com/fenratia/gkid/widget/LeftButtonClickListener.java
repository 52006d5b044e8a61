/*
 * Because dismissal comes first, the callback runs with the dialog already closed. A null listener
 * leaves dismissal as the only effect, and the clicked view is passed on as is.
 */
package com.fenratia.gkid.widget;

import android.view.View;

/**
 * AlertDialog 左按钮：先关闭对话框，再交给调用方的 listener（可为 null）。
 */
public class LeftButtonClickListener implements View.OnClickListener {

    private final AlertDialog dialog;
    private final View.OnClickListener listener;

    public LeftButtonClickListener(AlertDialog dialog, View.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
