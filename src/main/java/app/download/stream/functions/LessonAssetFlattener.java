package app.download.stream.functions;

import android.util.Base64;

import com.fenratia.gkid.App;
import com.fenratia.gkid.utils.SecureSDK;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

/**
 * The lesson asset is Base64 of the protected lesson; it is decoded to the lesson JSON.
 */
public class LessonAssetFlattener implements Function<ResponseBody, ObservableSource<String>> {
    public static final LessonAssetFlattener INSTANCE = new LessonAssetFlattener();

    @Override
    public ObservableSource<String> apply(ResponseBody responseBody) throws Exception {
        return SecureSDK.decodeWithRx(App.getInstance().getAssets(), Base64.decode(responseBody.bytes(), Base64.DEFAULT));
    }
}
