package app.purchase.home.view.listener;

import android.app.Activity;
import android.view.View;

import com.fenratia.gkid.R;

/**
 * Set on the purchase button's label while the front page offers label2. label2 force-enables the
 * button, so a tap on the label does what a tap on the button does in that state.
 */
public class LabelClickListener implements View.OnClickListener {

    private final Activity activity;

    public LabelClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.findViewById(R.id.ll_purchase).performClick();
    }
}
