/*
 * Shows the purchase details of one order that is passed as an intent extra. onCreate reads the
 * extra and calls updateData, which fills ten text views with the level, course name, duration,
 * date range, prices, order id, payment method and payment time. findViews must have bound those
 * views before updateData runs. Prices are formatted with GkidUtils.getPrice2 and dates with the
 * GkidUtils date helpers.
 */
package com.fenratia.gkid.ui.me.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.Html;
import android.widget.TextView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.user.Order;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.GkidUtils;
import com.fenratia.gkid.utils.LogManager;

import java.util.Locale;

public class OrderDetailActivity extends BaseActivity {
    private static final String TAG = "OrderDetailActivity";

    private Order order;

    public static void launch(Activity activity, Order order) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        // Passes the Order object itself rather than JSON as ExpressActivity does. onCreate reads
        // it back with getSerializableExtra, so the two sides must use the same route.
        intent.putExtra("order", order);
        activity.startActivity(intent);
    }

    private TextView tv_level;
    private TextView tv_name;
    private TextView tv_duration;
    private TextView tv_period;
    private TextView tv_price;
    private TextView tv_discount;
    private TextView tv_paid;
    private TextView tv_order_id;
    private TextView tv_pay_method;
    private TextView tv_pay_time;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle("订单明细");

        order = (Order) getIntent().getSerializableExtra("order");
        // Without an order the screen stays open with its layout defaults, and only a log line
        // records the problem.
        if (order == null) {
            LogManager.e(TAG, "Order is empty");
            return;
        }

        updateData(order);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    public final void findViews() {
        super.findViews();
        tv_level = findViewById(R.id.tv_level);
        tv_name = findViewById(R.id.tv_name);
        tv_duration = findViewById(R.id.tv_duration);
        tv_period = findViewById(R.id.tv_period);
        tv_price = findViewById(R.id.tv_price);
        tv_discount = findViewById(R.id.tv_discount);
        tv_paid = findViewById(R.id.tv_paid);
        tv_order_id = findViewById(R.id.tv_order_id);
        tv_pay_method = findViewById(R.id.tv_pay_method);
        tv_pay_time = findViewById(R.id.tv_pay_time);
    }

    private void updateData(Order order) {
        // Levels up to 2, including zero and negative values, get the first class label, and every
        // higher level gets the second.
        tv_level.setText(order.getLevel() <= 2 ? "启蒙班" : "进阶班");
        tv_name.setText(getString(R.string.text_gkids) + getString(getCourseNameResId(order.getCourse_type())));
        tv_duration.setText(GkidUtils.getPeriod(order.getDuration_in_week()));
        // Wraps both formatted dates in font tags so that Html.fromHtml shows them in the accent
        // color.
        tv_period.setText(Html.fromHtml(String.format(Locale.CHINA, "时间: <font color='#00ACFF'>%s</font> 至 <font color='#00ACFF'>%s</font>",
                GkidUtils.formatDate(order.getStart_time()), GkidUtils.formatDate(order.getExpire_time()))));

        // The listed price is raised to the paid price when it is lower, so the discount is never
        // negative. For example, labeled 100 and paid 120 shows 120 with a discount of 0, while
        // labeled 200 and paid 150 shows a discount of 50.
        int price = order.getPrice_labeled();
        if (price < order.getPrice_paid()) {
            price = order.getPrice_paid();
        }
        tv_price.setText(GkidUtils.getPrice2(price));
        tv_discount.setText(GkidUtils.getPrice2(price - order.getPrice_paid()));
        tv_paid.setText(GkidUtils.getPrice2(order.getPrice_paid()));
        tv_order_id.setText(String.valueOf(order.getId()));
        tv_pay_method.setText(getPayName(order.getPay_type()));
        try {
            // Shows the full updated time with dashes turned into dots. A null time throws and the
            // exception is printed, leaving the layout text in place.
            tv_pay_time.setText(order.getUpdated_time().replace("-", "."));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getCourseNameResId(String type) {
        switch (type) {
            case "trial-reading":
                return R.string.text_trial_reading;
            case "reading":
                return R.string.text_reading;
            default:
                return R.string.text_reading;
        }
    }

    /**
     * Maps the two known pay types to string resources, and any other value gives an empty label.
     * A null type throws NullPointerException in the string switch, outside updateData's try
     * block.
     */
    private String getPayName(String type) {
        switch (type) {
            case "wxpay":
                return getString(R.string.text_wechart_pay);
            case "alipay":
                return getString(R.string.text_ali_pay);
            default:
                return "";
        }
    }
}
