package shared.app.core.ui.me.mall;

import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.functions.Consumer;

/**
 * A failed item-info load on the exchange screen is only logged; paying then toasts that the
 * order information is missing.
 */
public class ItemInfoErrorHandler implements Consumer<Throwable> {
    public static final ItemInfoErrorHandler INSTANCE = new ItemInfoErrorHandler();

    private static final String TAG = "ExchangeActivity";

    @Override
    public void accept(Throwable throwable) {
        LogUtil.e(TAG, "loadItemInfo() ", throwable);
    }
}
