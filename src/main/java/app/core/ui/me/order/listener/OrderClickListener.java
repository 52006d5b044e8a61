package app.core.ui.me.order.listener;

import android.app.Activity;
import android.view.View;

import com.fenratia.gkid.network.user.Order;
import com.fenratia.gkid.ui.me.order.CourseOrderFragment;
import com.fenratia.gkid.ui.me.order.SystemCourseOrderActivity;

/**
 * A course order row: opens the order's delivery and summary tabs. Only rows that show the arrow
 * (show_delivery) lead there.
 */
public class OrderClickListener implements View.OnClickListener {

    private final CourseOrderFragment.CourseOrderAdapter adapter;
    private final Order order;

    public OrderClickListener(CourseOrderFragment.CourseOrderAdapter adapter, Order order) {
        this.adapter = adapter;
        this.order = order;
    }

    @Override
    public void onClick(View v) {
        if (!order.isShow_delivery()) {
            return;
        }
        SystemCourseOrderActivity.launch((Activity) v.getContext(), order);
    }
}
