/*
 * An RxJava error callback tied to one request id, so any throwable ends in a single failure
 * report for that request.
 */
package app.unity.callbacks;

import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.functions.Consumer;

/**
 * A failed page video upload closes its request record as failed.
 */
public class VideoUploadErrorConsumer implements Consumer<Throwable> {
    private final Long requestId;

    public VideoUploadErrorConsumer(Long requestId) {
        this.requestId = requestId;
    }

    @Override
    public void accept(Throwable throwable) {
        LogUtil.d("VideoProcessingUtil", "error : " + throwable);
        // The status is always 400, and the throwable's text and class name carry what actually
        // went wrong.
        NetworkApi.endRequestFail(requestId, throwable.toString(), 400, "", throwable.getClass().getName());
    }
}
