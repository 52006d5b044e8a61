package app.unity.callbacks;

import ai.selnetix.gogokidz.UnityPlayerBaseActivity;
import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.functions.Consumer;

/**
 * A GET request that got no answer (transport error) is answered to the engine with an
 * empty response and success false, so the request's uuid does not stay open.
 */
public class GetRequestErrorConsumer implements Consumer<Throwable> {
    private final UnityPlayerBaseActivity activity;
    private final String url;
    private final String uuid;

    public GetRequestErrorConsumer(UnityPlayerBaseActivity activity, String url, String uuid) {
        this.activity = activity;
        this.url = url;
        this.uuid = uuid;
    }

    @Override
    public void accept(Throwable throwable) {
        LogUtil.e("UnityPlayerActivity", "GetRequest() " + url + " " + throwable);
        activity.ResponseRequest(url, uuid, null, false);
    }
}
