package app.ui.screen.account.user.newest;

import com.fenratia.gkid.ui.user.newest.FirstUserInfoActivity;
import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.functions.Consumer;

/**
 * A failed default-avatar request on FirstUserInfoActivity is only logged: the three default
 * slots stay inert and the upload slot still works.
 */
public class HeaderErrorConsumer implements Consumer<Throwable> {

    private static final String TAG = "FirstUserInfoActivity";

    private final FirstUserInfoActivity activity;

    public HeaderErrorConsumer(FirstUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Throwable throwable) {
        LogUtil.e(TAG, throwable);
    }
}
