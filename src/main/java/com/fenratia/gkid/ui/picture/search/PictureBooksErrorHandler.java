package com.fenratia.gkid.ui.picture.search;

import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.functions.Consumer;

/**
 * Errors of the catalogue download. They are only logged: the cached catalogue stays in use.
 */
public class PictureBooksErrorHandler {
    private static final String TAG = "PictureBooksManager";

    public static final Consumer<Throwable> ERROR_CONSUMER = throwable -> LogUtil.e(TAG, throwable);
}
