// Stand-in for ActionSheet (com.guoqi.actionsheet), which no registry serves: a dialog offering a photo
// from the camera or from the gallery.
package com.guoqi.actionsheet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class ActionSheet {
    /** onClick gets CHOOSE_PICTURE or TAKE_PICTURE. */
    public interface OnActionSheetSelected {
        void onClick(int whichButton);
    }

    public static final int CHOOSE_PICTURE = 100;
    public static final int TAKE_PICTURE = 200;

    private ActionSheet() {
    }

    /** cancelListener (may be null) hears the sheet closed without a choice. */
    public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
                                   DialogInterface.OnCancelListener cancelListener) {
        final int[] ids = {TAKE_PICTURE, CHOOSE_PICTURE};
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setItems(new CharSequence[]{"拍照", "从相册选择"}, (d, which) -> actionSheetSelected.onClick(ids[which]))
                .setNegativeButton("取消", (d, which) -> d.cancel())
                .setOnCancelListener(cancelListener)
                .create();
        dialog.show();
        return dialog;
    }
}
