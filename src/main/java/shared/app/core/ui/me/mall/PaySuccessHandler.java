package shared.app.core.ui.me.mall;

import android.app.Activity;
import android.text.TextUtils;

import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.mall.CreateAndPayRsp;
import com.fenratia.gkid.ui.me.mall.ExchangeActivity;
import com.fenratia.gkid.ui.me.mall.ExchangeResultActivity;
import com.fenratia.gkid.utils.GrowingStarHelper;
import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.functions.Consumer;

/**
 * Reply of create_and_pay. Code "0" means the stars were spent: the star balance is synced, the
 * result screen opens and the exchange screen closes. Any other reply is thrown, as prepare()
 * does, so that it reaches PayErrorHandler with the server's msg.
 */
public class PaySuccessHandler implements Consumer<CreateAndPayRsp> {
    private final Activity activity;

    public PaySuccessHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(CreateAndPayRsp rsp) {
        if (rsp == null || !rsp.isSuccess()) {
            throw new RuntimeException(rsp != null && !TextUtils.isEmpty(rsp.getMsg()) ? rsp.getMsg() : "兑换失败");
        }
        // 同步成长星余额（GrowingStarEvent 通知各页面）
        GrowingStarHelper.saveAndSync(activity.getApplicationContext(), NetworkApi.getInstance().getGillyStar())
                .subscribe(star -> { }, throwable -> LogUtil.e(ExchangeActivity.TAG, "getGillyStar() ", throwable));
        ExchangeResultActivity.launch(activity);
        activity.finish();
    }
}
