package app.unity.callbacks;

import ai.selnetix.gogokidz.UnityPlayerBaseActivity;
import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.functions.Consumer;

/**
 * A POST request that got no answer (transport error) is answered to the engine with an
 * empty response and success false, so the request's uuid does not stay open.
 */
public class PostRequestErrorConsumer implements Consumer<Throwable> {
    private final UnityPlayerBaseActivity activity;
    private final String url;
    private final String uuid;

    public PostRequestErrorConsumer(UnityPlayerBaseActivity activity, String url, String uuid) {
        this.activity = activity;
        this.url = url;
        this.uuid = uuid;
    }

    @Override
    public void accept(Throwable throwable) {
        LogUtil.e("UnityPlayerActivity", "PostRequest() " + url + " " + throwable);
        activity.ResponseRequest(url, uuid, null, false);
    }
}
