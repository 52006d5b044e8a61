package app.download.stream.functions;

import android.util.Base64;

import com.fenratia.gkid.App;
import com.fenratia.gkid.utils.SecureSDK;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

/**
 * The asset of a video lesson, decoded to its lesson JSON the same way as any lesson.
 */
public class VideoLessonAssetFlattener implements Function<ResponseBody, ObservableSource<String>> {
    public static final VideoLessonAssetFlattener INSTANCE = new VideoLessonAssetFlattener();

    @Override
    public ObservableSource<String> apply(ResponseBody responseBody) throws Exception {
        return SecureSDK.decodeWithRx(App.getInstance().getAssets(), Base64.decode(responseBody.bytes(), Base64.DEFAULT));
    }
}
