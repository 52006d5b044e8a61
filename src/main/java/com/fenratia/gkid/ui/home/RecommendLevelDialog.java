/*
 * Shows a full-screen dialog that tells the user a recommended level and its details. The caller
 * sets both values through the chained setters, and they must be set before the dialog is first
 * shown, because onCreate reads them only once. The constructor inflates the layout into the
 * window, and onCreate later looks up views from that same root. Tapping the dimmed background or
 * the confirm button dismisses the dialog. Taps on the dialog body are consumed so they do not
 * close it.
 */
package com.fenratia.gkid.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenratia.gkid.R;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.NoDoubleClickListener;

import java.util.Locale;

public class RecommendLevelDialog extends Dialog {
    public static final int DEFAULT_VALUE = 0;
    private static final String TAG = "RecommendLevelDialog";
    private Activity activity;
    private View rootView;
    private ConstraintLayout cl_background;
    private ConstraintLayout cl_dialog;
    private TextView tv_title;
    private TextView tv_description;
    private TextView tv_ok;
    private String rec_level;
    private String rec_details;

    public RecommendLevelDialog(@NonNull Activity context) {
        super(context, R.style.dialog_bottom_full);
        this.init(context);
    }

    public RecommendLevelDialog(@NonNull Activity context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.init(context);
    }

    /**
     * Runs from both constructors, so the content view exists before Dialog.onCreate needs
     * rootView to find its children.
     */
    private void init(Activity context) {
        this.activity = context;
        Window dialogWindow = this.getWindow();
        this.rootView = View.inflate(context, R.layout.dialog_recommend_level, null);
        dialogWindow.setContentView(this.rootView);
        // -1 is the value of MATCH_PARENT, so the window fills the screen in both directions.
        dialogWindow.setLayout(-1, -1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = this.rootView;
        this.cl_background = view.findViewById(R.id.cl_background);
        this.cl_dialog = view.findViewById(R.id.cl_dialog);
        this.tv_title = view.findViewById(R.id.tv_title);
        this.tv_description = view.findViewById(R.id.tv_description);
        this.tv_ok = view.findViewById(R.id.tv_ok);

        try {
            // The title is a fixed prefix followed by rec_level. Any exception while setting the
            // texts is logged rather than allowed to crash the dialog.
            this.tv_title.setText(String.format(Locale.CHINA, "推荐等级L%s", this.rec_level));
            this.tv_description.setText(this.rec_details);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        this.cl_background.setOnClickListener(background -> {
            // Checking isShowing avoids calling dismiss on a dialog that is already closing.
            if (RecommendLevelDialog.this.isShowing()) {
                RecommendLevelDialog.this.dismiss();
            }
        });
        // Swallow clicks on the dialog body so they don't reach the background
        this.cl_dialog.setOnClickListener(v -> {
        });
        // NoDoubleClickListener calls onSingleClick instead of onClick, so a quick second tap on
        // the confirm button does not trigger it again.
        this.tv_ok.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (RecommendLevelDialog.this.isShowing()) {
                    RecommendLevelDialog.this.dismiss();
                }

            }
        });
    }

    /**
     * Returns this so the setters can be chained before show(). Values set after the first show
     * are not displayed, because onCreate has already run.
     */
    public RecommendLevelDialog setRec_details(String rec_details) {
        this.rec_details = rec_details;
        return this;
    }

    public RecommendLevelDialog setRec_level(String rec_level) {
        this.rec_level = rec_level;
        return this;
    }
}
