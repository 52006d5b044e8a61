/*
 * Keeps the mall order it was built with and hands it to MallExpressActivity on each tap of the
 * row.
 */
package app.core.ui.me.order.listener;

import android.app.Activity;
import android.view.View;

import com.fenratia.gkid.network.mall.MallOrderRsp;
import com.fenratia.gkid.ui.me.mall.MallExpressActivity;
import com.fenratia.gkid.ui.me.order.OtherOrderFragment;

/**
 * A mall order row: opens the order's delivery page.
 */
public class OrderItemClickListener implements View.OnClickListener {

    private final OtherOrderFragment.OtherOrderAdapter adapter;
    private final MallOrderRsp.DataBean.MallOrder order;

    public OrderItemClickListener(OtherOrderFragment.OtherOrderAdapter adapter, MallOrderRsp.DataBean.MallOrder order) {
        this.adapter = adapter;
        this.order = order;
    }

    @Override
    public void onClick(View v) {
        // The cast requires the row's view context to be an Activity; any other context throws
        // ClassCastException.
        MallExpressActivity.launch((Activity) v.getContext(), order);
    }
}
