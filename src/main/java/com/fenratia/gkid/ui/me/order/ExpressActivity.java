/*
 * Shows the shipping details of one order. The order arrives as Gson JSON in the launching intent,
 * or in the saved state after recreation, and is kept in the order field. initData restores it and
 * hands it to loadData. loadData asks NetworkApi for the order's express records and, on the main
 * thread, passes the first record to refreshViews. refreshViews fills the text views and reads the
 * order field for the course name and the estimated ship date, so it depends on initData having
 * set that field.
 */
package com.fenratia.gkid.ui.me.order;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.ExpressInfo;
import com.fenratia.gkid.network.user.Order;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.GkidUtils;
import com.fenratia.gkid.utils.LogManager;
import com.fenratia.gkid.utils.NoDoubleClickListener;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Date;
import java.util.List;

public class ExpressActivity extends BaseActivity {
    private static final String TAG = "ExpressActivity";

    private Order order;

    private TextView tv_name;
    private TextView tv_status;
    private TextView tv_description;
    private TextView tv_express_no;
    private TextView tv_express_detail;
    private TextView tv_deliver_time;
    private TextView tv_recipient_name;
    private TextView tv_recipient_phone;
    private TextView tv_address;

    /**
     * Serializes the whole order with Gson under "orderJson", the same key initData reads back, so
     * the Order type must round-trip through Gson.
     */
    public static void launch(Activity context, Order order) {
        Intent intent = new Intent(context, ExpressActivity.class);
        intent.putExtra("orderJson", new Gson().toJson(order));
        context.startActivity(intent);
    }

    /**
     * Keeps the order under the same "orderJson" key that initData reads when savedInstanceState
     * is present. This is the override every recreation calls (the two-argument one is called only
     * for persistable activities).
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (order != null) {
            outState.putString("orderJson", new Gson().toJson(order));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_express;
    }

    @Override
    public final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        String json = null;
        // A saved state takes priority over the intent, so after recreation the order written by
        // onSaveInstanceState is used and the extra is not read again.
        if (savedInstanceState != null) {
            json = savedInstanceState.getString("orderJson");
        } else {
            try {
                json = getIntent().getStringExtra("orderJson");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A missing key and an empty string both land in the else branch. finish() does not stop
        // this method, so loadData still runs with a null order and returns at its own null check.
        if (!TextUtils.isEmpty(json)) {
            order = new Gson().fromJson(json, Order.class);
        } else {
            LogManager.e(TAG, "order is empty!");
            finish();
        }

        loadData(order);
    }

    @Override
    public final void findViews() {
        super.findViews();
        tv_name = findViewById(R.id.tv_name);
        tv_status = findViewById(R.id.tv_status);
        tv_description = findViewById(R.id.tv_description);
        tv_express_no = findViewById(R.id.tv_express_no);
        tv_express_detail = findViewById(R.id.tv_express_detail);
        tv_deliver_time = findViewById(R.id.tv_deliver_time);
        tv_recipient_name = findViewById(R.id.tv_recipient_name);
        tv_recipient_phone = findViewById(R.id.tv_recipient_phone);
        tv_address = findViewById(R.id.tv_address);

        setToolbarTitle("物流清单");
    }

    private void loadData(Order order) {
        if (order == null) {
            return;
        }

        // Only the first record of the result is displayed, and an empty or null list is only
        // logged. On error, the throwable's message appears in a long toast and the views keep
        // their layout text.
        addDisposable(NetworkApi.getInstance().getExpressInfo(order.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ExpressInfo>>() {
                    @Override
                    public void accept(List<ExpressInfo> infos) throws Exception {
                        if (infos != null && infos.size() > 0) {
                            refreshViews(infos.get(0));
                        } else {
                            LogManager.e(TAG, "getExpressInfo: result is empty!");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(getApplicationContext(), throwable.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }));
    }

    public void refreshViews(ExpressInfo expressInfo) {
        if (expressInfo == null) {
            return;
        }

        // Reads the order field rather than the parameter, so initData must have set it. The
        // course name is the shared prefix string followed by the string for the course type.
        tv_name.setText(getString(R.string.text_gkids) + getString(getCourseNameResId(order.getCourse_type())));
        tv_description.setText(expressInfo.getGoods_display());
        tv_status.setText(expressInfo.getShipment_status());

        // With no tracking number yet, the detail link is disabled and the ship time is estimated
        // as the order's updated time plus three days.
        if (TextUtils.isEmpty(expressInfo.getTracking_number())) {
            tv_express_no.setText("运单号: 等待中");
            tv_express_detail.setEnabled(false);

            Date date = GkidUtils.parseDatetime(order.getUpdated_time());
            if (date != null) {
                // 3 * 24 * 60 * 60 * 1000 is 259,200,000 ms, which fits in an int before it is
                // added to the long timestamp. If the updated time cannot be parsed, this view
                // keeps its previous text.
                tv_deliver_time.setText(String.format("预计发货: %s", GkidUtils.formatDate(date.getTime() + 3 * 24 * 60 * 60 * 1000)));
            }
        } else {
            tv_express_no.setText(String.format("运单号: %s", expressInfo.getTracking_number()));
            tv_express_detail.setEnabled(true);
            tv_express_detail.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens a web search in an outside app. The query is the delivery company name
                    // directly followed by the tracking number, with no separator.
                    intent.setData(Uri.parse(String.format("https://m.baidu.com/s?ie=utf-8&f=8&rsv_bp=1&rsv_idx=1&tn=baidu&wd=%s%s", expressInfo.getDelivery_company(), expressInfo.getTracking_number())));
                    startActivity(intent);
                }
            });

            // In this branch the shipping time comes from the logistics record, not from the
            // order.
            tv_deliver_time.setText(String.format("发货时间: %s", GkidUtils.formatDateTime(expressInfo.getLogistics_order_create_time())));
        }

        tv_recipient_name.setText(expressInfo.getDelivery_name());
        tv_recipient_phone.setText(expressInfo.getDelivery_phone());
        tv_address.setText(expressInfo.getDelivery_addr());
    }

    /**
     * Unknown course types fall back to the reading label, and a null type makes the string switch
     * throw NullPointerException. MyOrderAdapter and OrderDetailActivity repeat the same mapping.
     */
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
}
