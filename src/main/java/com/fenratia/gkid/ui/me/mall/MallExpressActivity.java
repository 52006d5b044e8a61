/*
 * Shows the shipping details of one mall order. The order arrives as JSON under "orderJson", and
 * initData parses it from the saved state or the launching intent; it is written back on every
 * state save. After super.onCreate returns, onCreate needs both the order and the views from
 * findViews. Then loadData fetches delivery info by order ID and hands it to refreshDelivery on
 * the main thread. refreshDelivery switches the screen between a waiting state, a recipient-only
 * state and a shipped state that links to a web search for the tracking number.
 */
package com.fenratia.gkid.ui.me.mall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenratia.gkid.utils.JsonUtils;
import app.main.core.screens.profile.mall.ExpressErrorConsumer;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.mall.MallDeliveryInfoRsp;
import com.fenratia.gkid.network.mall.MallOrderRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.NoDoubleClickListener;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class MallExpressActivity extends BaseActivity {
    private static final String TAG = "ExpressActivity";

    public static void launch(Activity activity, MallOrderRsp.DataBean.MallOrder order) {
        Intent intent = new Intent(activity, MallExpressActivity.class);
        // initData and both onSaveInstanceState overrides use the key "orderJson", so all of
        // them must change together.
        intent.putExtra("orderJson", new Gson().toJson(order));
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mall_express;
    }

    /**
     * Parsed from the JSON extra. It stays null when no JSON was found; in that case initData
     * calls finish and loadData does nothing.
     */
    private MallOrderRsp.DataBean.MallOrder order;

    /**
     * Null until a successful response. refreshDelivery treats null as nothing shipped yet, and a
     * later response that is not a success keeps the previous value.
     */
    private MallDeliveryInfoRsp.DataBean delivery;

    /**
     * Saved state wins over the intent, so a recreated activity keeps the order it saved. If
     * reading the extra throws, the error is logged and orderJson stays null, which leads to the
     * same finish() path as an empty string.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        String orderJson = null;
        if(savedInstanceState != null) {
            orderJson = savedInstanceState.getString("orderJson");
        } else try {
            orderJson = getIntent().getStringExtra("orderJson");
        }catch (Exception e) {
            LogUtil.e(TAG, e);
        }

        if(!TextUtils.isEmpty(orderJson)) {
            order = (MallOrderRsp.DataBean.MallOrder) JsonUtils.fromJson(orderJson, MallOrderRsp.DataBean.MallOrder.class);
        } else {
            LogUtil.e(TAG, "order is empty");
            // finish() does not stop the rest of creation, so onCreate still runs with a null
            // order and must tolerate it.
            finish();
        }
    }

    private TextView tv_status;
    private TextView tv_express_no;
    private TextView tv_express_detail;
    private TextView tv_deliver_time;

    private ConstraintLayout cl_order_info;
    private TextView tv_recipient_name;
    private TextView tv_recipient_phone;
    private TextView tv_address;

    @Override
    public void findViews() {
        super.findViews();
        tv_status = findViewById(R.id.tv_status);
        tv_express_no = findViewById(R.id.tv_express_no);
        tv_express_detail = findViewById(R.id.tv_express_detail);
        tv_deliver_time = findViewById(R.id.tv_deliver_time);
        cl_order_info = findViewById(R.id.cl_order_info);
        tv_recipient_name = findViewById(R.id.tv_recipient_name);
        tv_recipient_phone = findViewById(R.id.tv_recipient_phone);
        tv_address = findViewById(R.id.tv_address);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("物流清单");

        loadData(order);
        // A null order, left by initData's finish path, shows an empty status instead of throwing.
        tv_status.setText(order == null ? "" : order.getStatus());
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        if(order != null) {
            outState.putString("orderJson", new Gson().toJson(order));
        }
        super.onSaveInstanceState(outState, outPersistentState);
    }

    // The two-argument variant is only called for persistable activities; keep the order on ordinary recreation too.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(order != null) {
            outState.putString("orderJson", new Gson().toJson(order));
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The response is observed on the main thread because refreshDelivery writes views.
     * refreshDelivery runs even when isSuccess is false, so a rejected request still puts the
     * screen into its waiting state; errors go to ExpressErrorConsumer with this activity instead.
     */
    private void loadData(MallOrderRsp.DataBean.MallOrder order) {
        if(order == null) {
            return;
        }

        Disposable disposable = NetworkApi.getInstance().getMallDeliveryInfo(order.getOrderId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    if(rsp.isSuccess()) {
                        MallExpressActivity.this.delivery = rsp.getData();
                    }
                    refreshDelivery();
                }, new ExpressErrorConsumer(this));
        addDisposable(disposable);
    }

    /**
     * Three cases. No delivery hides the recipient block and shows the waiting tracking number. A
     * delivery without an express number shows the recipient and the creation time but keeps the
     * detail button disabled. A delivery with a number shows it, enables the button and shows the
     * delivery time.
     */
    public void refreshDelivery() {
        if(delivery == null) {
            cl_order_info.setVisibility(View.GONE);
            tv_express_detail.setEnabled(false);
            tv_express_no.setText("运单号: 等待中");
        } else {
            cl_order_info.setVisibility(View.VISIBLE);
            tv_recipient_name.setText(delivery.getReceiverName());
            tv_recipient_phone.setText(delivery.getReceiverPhone());
            tv_address.setText(delivery.getReceiverAddress());
            if(TextUtils.isEmpty(delivery.getExpressNo())) {
                tv_express_no.setText("运单号: 等待中");
                tv_express_detail.setEnabled(false);
                tv_deliver_time.setText(String.format("创建时间: %s", delivery.getCreated()));
            } else {
                tv_express_no.setText(String.format("运单号: %s", delivery.getExpressNo()));
                tv_express_detail.setEnabled(true);
                tv_express_detail.setOnClickListener(new NoDoubleClickListener(){
                    @Override
                    public void onSingleClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // delivery is read when the button is clicked, not when the listener is
                        // set. Company and number are joined with no separator into the wd query,
                        // so company "X" and number "123" search for "X123".
                        intent.setData(Uri.parse(String.format("https://m.baidu.com/s?ie=utf-8&f=8&rsv_bp=1&rsv_idx=1&tn=baidu&wd=%s%s", delivery.getExpressCompany(), delivery.getExpressNo())));
                        startActivity(intent);
                    }
                });
                tv_deliver_time.setText(String.format("发货时间: %s", delivery.getDeliveryTime()));
            }
        }

    }

}
