package com.fenratia.gkid.ui.picture.list;

import com.fenratia.gkid.utils.LogManager;

import io.reactivex.functions.Consumer;

/**
 * A failed presign only logs; the list stays as it is.
 */
public class PresignErrorConsumer implements Consumer<Throwable> {
    private static final String TAG = "VideoListFragment";

    public static final PresignErrorConsumer INSTANCE = new PresignErrorConsumer();

    @Override
    public void accept(Throwable throwable) {
        LogManager.e(TAG, "loadVideoUrlAndLaunch()" + throwable.toString());
    }
}
