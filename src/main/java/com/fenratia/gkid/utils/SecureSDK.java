/*
 * Exposes two native functions from the SecureSDK library, which loads when the class initialises,
 * and wraps decode in an Observable through SecureDecodeOnSubscribe.
 */
package com.fenratia.gkid.utils;

import android.content.res.AssetManager;

import io.reactivex.Observable;

public class SecureSDK {
    public static final int DEFAULT_FLAG = 0;

    static {
        System.loadLibrary("SecureSDK");
    }

    public static native String decode(AssetManager assetManager, byte[] dataSources);
    public static native String fingerprint(AssetManager assetManager, byte[] dataSources);

    public static Observable<String> decodeWithRx(AssetManager assetManager, byte[] bytes) {
        return Observable.create(new SecureDecodeOnSubscribe(assetManager, bytes));
    }
}
