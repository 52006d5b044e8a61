package app.ui.screen.account.user.newest;

import android.widget.Toast;

import com.fenratia.gkid.ui.user.newest.FirstUserInfoActivity;
import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.functions.Consumer;

/**
 * A failed presign request on FirstUserInfoActivity: nothing is uploaded, and the user is told as
 * for the other failures of the avatar upload.
 */
public class PresignErrorConsumer implements Consumer<Throwable> {

    private static final String TAG = "FirstUserInfoActivity";

    private final FirstUserInfoActivity activity;

    public PresignErrorConsumer(FirstUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Throwable throwable) {
        LogUtil.e(TAG, throwable);
        Toast.makeText(activity, "服务器通讯异常，请稍后再试", Toast.LENGTH_SHORT).show();
    }
}
