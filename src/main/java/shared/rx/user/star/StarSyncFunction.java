package shared.rx.user.star;

import android.content.Context;

import com.fenratia.gkid.network.user.GillyStarRsp;
import com.fenratia.gkid.utils.GrowingStarEvent;
import com.fenratia.gkid.utils.GrowingStarHelper;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.functions.Function;

/**
 * Each star reply from the server is stored by GrowingStarHelper and announced with a
 * GrowingStarEvent, then passed on unchanged.
 */
public class StarSyncFunction implements Function<GillyStarRsp, GillyStarRsp> {
    private final Context context;

    public StarSyncFunction(Context context) {
        this.context = context;
    }

    @Override
    public GillyStarRsp apply(GillyStarRsp rsp) {
        GrowingStarHelper.save(context, rsp);
        EventBus.getDefault().post(new GrowingStarEvent(rsp));
        return rsp;
    }
}
