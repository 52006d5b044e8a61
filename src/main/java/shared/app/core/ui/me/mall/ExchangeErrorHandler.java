package shared.app.core.ui.me.mall;

import android.content.Context;
import android.widget.Toast;

import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.functions.Consumer;

/**
 * Pricing failed: shows the message, which is the server's msg when the server refused.
 */
public class ExchangeErrorHandler implements Consumer<Throwable> {
    private static final String TAG = "ExchangeActivity";

    private final Context context;

    public ExchangeErrorHandler(Context context) {
        this.context = context;
    }

    @Override
    public void accept(Throwable throwable) {
        LogUtil.e(TAG, "calculatePrice() ", throwable);
        Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
