package com.fenratia.gkid.ui.me.order;

import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.functions.Consumer;

/**
 * A failed delivery-address change: the shown address stays as it was, and the error is logged.
 */
public class AddressErrorConsumer implements Consumer<Throwable> {

    public static final AddressErrorConsumer INSTANCE = new AddressErrorConsumer();

    private static final String TAG = "SystemCourseExpressFragment";

    private AddressErrorConsumer() {
    }

    @Override
    public void accept(Throwable throwable) {
        LogUtil.e(TAG, "puchaseChangeDeliveryAddr() ", throwable);
    }
}
