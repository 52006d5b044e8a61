package com.fenratia.gkid.ui.me.order;

import android.view.View;

import com.fenratia.gkid.network.user.ShipmentsInfoRsp;

/**
 * "Change" on the delivery row: asks whether to pick another address (the fragment's dialog).
 */
public class ChangeAddressClickListener implements View.OnClickListener {

    private final SystemCourseExpressFragment.SystemCourseExpressAdapter adapter;
    private final ShipmentsInfoRsp.DataBean.DeliveryInfoBean deliveryInfo;

    public ChangeAddressClickListener(SystemCourseExpressFragment.SystemCourseExpressAdapter adapter,
                                      ShipmentsInfoRsp.DataBean.DeliveryInfoBean deliveryInfo) {
        this.adapter = adapter;
        this.deliveryInfo = deliveryInfo;
    }

    @Override
    public void onClick(View v) {
        // The new address is chosen afterwards in the address list, so none is handed over here.
        adapter.getFragment().showDialog(null);
    }
}
