package com.fenratia.gkid.utils;

import android.content.res.AssetManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Emits the decoded text of the bytes, then completes. A decode failure reaches the subscriber as
 * an error.
 */
public class SecureDecodeOnSubscribe implements ObservableOnSubscribe<String> {
    private final AssetManager assetManager;
    private final byte[] bytes;

    public SecureDecodeOnSubscribe(AssetManager assetManager, byte[] bytes) {
        this.assetManager = assetManager;
        this.bytes = bytes;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) {
        emitter.onNext(SecureSDK.decode(assetManager, bytes));
        emitter.onComplete();
    }
}
