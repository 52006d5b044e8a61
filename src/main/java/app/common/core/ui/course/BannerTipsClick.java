package app.common.core.ui.course;

import android.content.Context;
import android.view.View;

import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.ui.base.WebActivity;

/**
 * The tips on the punch card banner open the punch rules, an H5 page of the app's web host; a full
 * class and a trial class have their own rules.
 */
public class BannerTipsClick implements View.OnClickListener {
    private static final String RULES_PATH = "/app/inner/punch_rules.html?type=";

    private final Context context;
    private final boolean isFullClass;

    public BannerTipsClick(Context context, boolean isFullClass) {
        this.context = context;
        this.isFullClass = isFullClass;
    }

    @Override
    public void onClick(View v) {
        WebActivity.launch(context, NetworkApi.getInstance().getWebHost() + RULES_PATH + (isFullClass ? "full" : "trial"), "打卡规则");
    }
}
