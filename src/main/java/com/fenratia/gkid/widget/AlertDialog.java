/*
 * Builds a full-window dialog from the dialog_alert layout and offers chainable setters for its
 * title, message and two buttons. Both constructors pass the activity to init, which inflates the
 * layout, makes it the window content at match-parent size in both directions, and caches the
 * child views that the setters later change. Each setter returns the dialog, so calls can be
 * chained before show(); the buttons stay as the layout defines them until a button setter makes
 * them visible.
 */
package com.fenratia.gkid.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenratia.gkid.R;

public class AlertDialog extends Dialog {
    private static final String TAG = "AlertDialog";

    private View rootView;

    private Activity activity;

    private ConstraintLayout cl_background;
    private ConstraintLayout cl_dialog;

    private TextView tv_title;
    private TextView tv_msg;
    private TextView tv_left;
    private TextView tv_right;
    private View view3;

    public AlertDialog(@NonNull Activity context) {
        super(context, R.style.dialog_bottom_full);
        init(context);
    }

    /**
     * Must run after the super constructor so getWindow() is available; the setters rely on the
     * view fields found here being non-null.
     */
    private void init(Activity activity) {
        this.activity = activity;
        Window window = getWindow();
        rootView = View.inflate(activity, R.layout.dialog_alert, null);
        window.setContentView(rootView);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        cl_background = rootView.findViewById(R.id.cl_background);
        cl_dialog = rootView.findViewById(R.id.cl_dialog);
        tv_title = rootView.findViewById(R.id.tv_title);
        tv_msg = rootView.findViewById(R.id.tv_msg);
        tv_left = rootView.findViewById(R.id.tv_left);
        tv_right = rootView.findViewById(R.id.tv_right);
        view3 = rootView.findViewById(R.id.view3);
    }

    public AlertDialog(@NonNull Activity context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either one hides the title row and
     * clears any earlier text.
     */
    public AlertDialog setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
            tv_title.setText("");
        } else {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }
        return this;
    }

    public AlertDialog setMessage(String msg) {
        tv_msg.setText(msg);
        return this;
    }

    /**
     * The caller's listener is wrapped together with this dialog rather than set directly. view3
     * becomes visible only when both buttons are visible, whichever setter runs second, and
     * nothing here hides it again.
     */
    public AlertDialog setLeftBtn(String text, View.OnClickListener listener) {
        tv_left.setText(text);
        tv_left.setOnClickListener(new LeftButtonClickListener(this, listener));

        tv_left.setVisibility(View.VISIBLE);
        if (tv_right.getVisibility() == View.VISIBLE) {
            view3.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Uses a fixed ARGB color for the right button text when the caller gives none.
     */
    public AlertDialog setRightBtn(String text, View.OnClickListener listener) {
        return setRightBtn(text,0xFF00AEFF, listener);
    }

    public AlertDialog setRightBtn(String text, int textColor,View.OnClickListener listener) {
        tv_right.setText(text);
        tv_right.setTextColor(textColor);
        tv_right.setOnClickListener(new RightButtonClickListener(this, listener));
        tv_right.setVisibility(View.VISIBLE);
        if (tv_left.getVisibility() == View.VISIBLE) {
            view3.setVisibility(View.VISIBLE);
        }
        return this;
    }

}
