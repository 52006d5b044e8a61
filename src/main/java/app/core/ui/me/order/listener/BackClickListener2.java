package app.core.ui.me.order.listener;

import android.app.Activity;
import android.view.View;

/**
 * The back button of MyOrderV2Activity: closes the order screen.
 */
public class BackClickListener2 implements View.OnClickListener {

    private final Activity activity;

    public BackClickListener2(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
