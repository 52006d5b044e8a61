package app.unity.callbacks;

import ai.selnetix.gogokidz.UnityPlayerBaseActivity;

import io.reactivex.functions.Consumer;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Hands the engine's GET request answer back to it: the body as a string and whether the
 * status was 2xx, under the request's uuid.
 */
public class GetRequestSuccessConsumer implements Consumer<Response<ResponseBody>> {
    private final UnityPlayerBaseActivity activity;
    private final String url;
    private final String uuid;

    public GetRequestSuccessConsumer(UnityPlayerBaseActivity activity, String url, String uuid) {
        this.activity = activity;
        this.url = url;
        this.uuid = uuid;
    }

    @Override
    public void accept(Response<ResponseBody> response) throws Exception {
        activity.ResponseRequest(url, uuid, response.body() == null ? null : response.body().string(), response.isSuccessful());
    }
}
