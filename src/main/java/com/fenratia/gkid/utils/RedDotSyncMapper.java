package com.fenratia.gkid.utils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Turns each sync signal into the manager itself, so listeners read its current flags.
 */
public class RedDotSyncMapper implements Function<Object, ObservableSource<RedDotManager>> {
    private final RedDotManager manager;

    public RedDotSyncMapper(RedDotManager manager) {
        this.manager = manager;
    }

    @Override
    public ObservableSource<RedDotManager> apply(Object signal) {
        return Observable.just(manager);
    }
}
