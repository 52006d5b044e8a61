package app.purchase.home.view.listener;

import android.app.Activity;

import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.ui.base.WebActivity;

import io.reactivex.functions.Consumer;
import kotlin.Unit;

/**
 * The gift entry (bouncing coin) on the trial-reading purchase page: opens the program's reward
 * page for inviting friends, the same page the trial guide lessons open.
 */
public class GiftClickListener implements Consumer<Unit> {

    private final Activity activity;

    public GiftClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Unit unit) {
        // The host is read from NetworkApi at click time.
        WebActivity.launch(activity, "https://" + NetworkApi.getInstance().getH5Host() + "/app/inner/invite_reward.html?key=bzr", "邀请有奖");
    }
}
