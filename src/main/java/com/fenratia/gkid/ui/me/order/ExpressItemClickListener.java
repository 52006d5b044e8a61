/*
 * Click listener for one shipment row; it reaches the fragment through the adapter and launches
 * ExpressActivity with the fragment's order.
 */
package com.fenratia.gkid.ui.me.order;

import android.view.View;

import com.fenratia.gkid.network.user.ShipmentsInfoRsp;

/**
 * A shipment row: opens the tracking page of the order it belongs to (shipments/{purchase id}).
 */
public class ExpressItemClickListener implements View.OnClickListener {

    private final SystemCourseExpressFragment.SystemCourseExpressAdapter adapter;
    private final ShipmentsInfoRsp.DataBean.ShipmentsBean shipment;

    public ExpressItemClickListener(SystemCourseExpressFragment.SystemCourseExpressAdapter adapter,
                                    ShipmentsInfoRsp.DataBean.ShipmentsBean shipment) {
        this.adapter = adapter;
        this.shipment = shipment;
    }

    @Override
    public void onClick(View v) {
        SystemCourseExpressFragment fragment = adapter.getFragment();
        // The click can come after the fragment has lost its activity, or while its order is null;
        // either case returns without opening anything.
        if (fragment.getActivity() == null || fragment.order == null) {
            return;
        }
        // The page is chosen by the fragment's order alone, so the rows of one fragment open the
        // same tracking page.
        ExpressActivity.launch(fragment.getActivity(), fragment.order);
    }
}
