package app.unity.callbacks;

import ai.selnetix.gogokidz.UnityPlayerBaseActivity;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.VideoProcessingUtil;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Makes the read-along video of a page from the frames (*_N.jpg) and the voice (wav) the engine
 * left in the directory; emits the video's path.
 */
public class VideoImagesUploadFunction implements Function<Long, ObservableSource<String>> {
    private final UnityPlayerBaseActivity activity;
    private final String sessionId;
    private final String imageDir;

    public VideoImagesUploadFunction(UnityPlayerBaseActivity activity, String sessionId, String imageDir) {
        this.activity = activity;
        this.sessionId = sessionId;
        this.imageDir = imageDir;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ObservableSource<String> apply(Long tick) {
        LogUtil.d("VideoProcessingUtil", "VideoImagesUpload() session_id = [" + sessionId + "], dir = [" + imageDir + "]");
        return new VideoProcessingUtil(activity).processWithRX(imageDir);
    }
}
