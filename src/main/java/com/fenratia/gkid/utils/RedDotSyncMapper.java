package com.fenratia.gkid.utils;

import com.fenratia.gkid.network.NetworkApi;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

/**
 * Turns each sync signal into the manager itself, so listeners read its current flags. When the
 * stored counters were never compared (timestamp 0: a new login, logout or reloadServer) or were
 * compared more than an hour ago, the server's counters are fetched and compared first, and the
 * flags saved; a failed fetch leaves the flags as they are.
 */
public class RedDotSyncMapper implements Function<Object, ObservableSource<RedDotManager>> {
    private static final long STALE_MILLIS = 60 * 60 * 1000L;

    private final RedDotManager manager;

    public RedDotSyncMapper(RedDotManager manager) {
        this.manager = manager;
    }

    @Override
    public ObservableSource<RedDotManager> apply(Object signal) {
        long timestamp = RedDotManager.remoteStatus().getTimestamp();
        if (timestamp != 0 && DateUtil.getCurTimeLong() - timestamp < STALE_MILLIS) {
            return Observable.just(manager);
        }
        return NetworkApi.getInstance().getRedDotStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .map(server -> {
                    manager.compare(server);
                    manager.save();
                    return manager;
                })
                .doOnError(RedDotErrorLogger.INSTANCE)
                .onErrorReturnItem(manager);
    }
}
