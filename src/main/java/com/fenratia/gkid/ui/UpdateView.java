/*
 * Builds a popup that covers the whole screen of the application's current top activity, inflating
 * layout_update once in the constructor. show() places it at the top-left corner with clipping
 * disabled, so it may extend past the screen edges. It returns the window so the caller can
 * dismiss it.
 */
package com.fenratia.gkid.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.utils.DisplayUtil;

public class UpdateView {
    private PopupWindow popupWindow;
    private Context context;
    private View view;

    /**
     * Needs a top activity to exist, since both the inflater and the screen size come from it.
     */
    public UpdateView() {
        Activity activity = App.getInstance().topActivity;

        view = LayoutInflater.from(activity).inflate(R.layout.layout_update, null);

        popupWindow = new PopupWindow(view, DisplayUtil.getScreenWidth(activity), DisplayUtil.getScreenHeight(activity));
        popupWindow.setClippingEnabled(false);
    }

    public PopupWindow show() {
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        return popupWindow;
    }
}
