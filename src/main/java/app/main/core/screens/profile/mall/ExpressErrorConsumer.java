package app.main.core.screens.profile.mall;

import android.widget.Toast;

import com.fenratia.gkid.ui.me.mall.MallExpressActivity;
import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.functions.Consumer;

/**
 * A failed delivery-info load: shows the message and the waiting state of whatever delivery is
 * known.
 */
public class ExpressErrorConsumer implements Consumer<Throwable> {
    private static final String TAG = "MallExpressActivity";

    private final MallExpressActivity activity;

    public ExpressErrorConsumer(MallExpressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Throwable throwable) {
        LogUtil.e(TAG, "getMallDeliveryInfo() ", throwable);
        Toast.makeText(activity, throwable.getMessage(), Toast.LENGTH_SHORT).show();
        activity.refreshDelivery();
    }
}
