package com.fenratia.gkid.utils;

import io.reactivex.functions.Consumer;

/**
 * Logs an error of the red-dot stream.
 */
public class RedDotErrorLogger implements Consumer<Throwable> {
    public static final RedDotErrorLogger INSTANCE = new RedDotErrorLogger();

    @Override
    public void accept(Throwable throwable) {
        LogUtil.e(RedDotManager.TAG, throwable);
    }
}
