/*
 * Maps a lesson asset response to the lesson JSON. It Base64-decodes the body's bytes and passes
 * them, with the app's assets, to SecureSDK.decodeWithRx, whose observable carries the result.
 */
package app.unity.callbacks;

import android.app.Activity;
import android.util.Base64;

import com.fenratia.gkid.utils.SecureSDK;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

/**
 * Turns a lesson asset (Base64 of the encrypted lesson) into the lesson JSON.
 */
public class LessonJsonFunction implements Function<ResponseBody, ObservableSource<String>> {
    private final Activity activity;

    public LessonJsonFunction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public ObservableSource<String> apply(ResponseBody responseBody) throws Exception {
        // bytes() reads the whole body into memory at once.
        return SecureSDK.decodeWithRx(activity.getAssets(), Base64.decode(responseBody.bytes(), Base64.DEFAULT));
    }
}
