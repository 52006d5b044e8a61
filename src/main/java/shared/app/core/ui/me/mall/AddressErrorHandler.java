package shared.app.core.ui.me.mall;

import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.functions.Consumer;

/**
 * A failed address load on the exchange screen is only logged; the screen keeps "未填写".
 */
public class AddressErrorHandler implements Consumer<Throwable> {
    public static final AddressErrorHandler INSTANCE = new AddressErrorHandler();

    private static final String TAG = "ExchangeActivity";

    @Override
    public void accept(Throwable throwable) {
        LogUtil.e(TAG, "loadAddress() ", throwable);
    }
}
