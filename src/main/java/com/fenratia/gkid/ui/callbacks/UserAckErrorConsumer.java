package com.fenratia.gkid.ui.callbacks;

import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.functions.Consumer;

/**
 * A failed acknowledgement is only logged; the ack flag stays false, so the next play sends it again.
 */
public class UserAckErrorConsumer implements Consumer<Throwable> {
    public static final UserAckErrorConsumer INSTANCE = new UserAckErrorConsumer();

    private UserAckErrorConsumer() {
    }

    @Override
    public void accept(Throwable throwable) {
        LogUtil.i("CorrectionActivity", "userAck failed: " + throwable);
    }
}
