package app.unity.callbacks;

import android.text.TextUtils;

import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.utils.EventTrackHelper;

import io.reactivex.functions.Predicate;

import java.io.File;
import java.util.Map;

/**
 * Passes only a video that was made. Otherwise the upload event is sent as failed and the request
 * record is closed as failed.
 */
public class VideoUploadFilter implements Predicate<String> {
    private final Map<String, Object> eventArgs;
    private final Long requestId;

    public VideoUploadFilter(Map<String, Object> eventArgs, Long requestId) {
        this.eventArgs = eventArgs;
        this.requestId = requestId;
    }

    @Override
    public boolean test(String videoPath) {
        if (!TextUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
            return true;
        }
        eventArgs.put("stage", "video_generate");
        eventArgs.put("success", false);
        EventTrackHelper.getInstance().addResult(EventTrackHelper.EventId.VideoUpload.name(), eventArgs);
        NetworkApi.endRequestFail(requestId, "", 400, "", "video not generated: " + videoPath);
        return false;
    }
}
