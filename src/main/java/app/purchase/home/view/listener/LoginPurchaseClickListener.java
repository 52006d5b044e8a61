package app.purchase.home.view.listener;

import android.app.Activity;

import com.fenratia.gkid.ui.login.LoginSelectActivity;

import io.reactivex.functions.Consumer;
import kotlin.Unit;

/**
 * Purchase button of HomePurchaseActivity while the user is logged out: opens login/registration,
 * as PurchaseActivity does. The page loads its course data on the LoginEvent that follows.
 */
public class LoginPurchaseClickListener implements Consumer<Unit> {

    private final Activity activity;

    public LoginPurchaseClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Unit unit) {
        // 用户未登录，跳转到登录/注册页面
        LoginSelectActivity.launch(activity);
    }
}
