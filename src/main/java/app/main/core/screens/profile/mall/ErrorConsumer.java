package app.main.core.screens.profile.mall;

import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.functions.Consumer;

/**
 * A failed star-rain history load is only logged; the list stays as it was.
 */
public class ErrorConsumer implements Consumer<Throwable> {
    public static final ErrorConsumer INSTANCE = new ErrorConsumer();

    private static final String TAG = "MyAwardActivity";

    @Override
    public void accept(Throwable throwable) {
        LogUtil.e(TAG, "getStarRainHistory() ", throwable);
    }
}
