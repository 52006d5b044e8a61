/*
 * Keeps one shared HttpProxyCacheServer that routes video URLs through a local caching proxy. Call
 * init or setProxy first; until then getProxyUrl returns the URL unchanged.
 */
package com.fenratia.gkid.utils;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

public class VideoProxyHelper {
    /**
     * Volatile lets getInstance's double-checked locking publish a fully built instance.
     */
    private static volatile VideoProxyHelper instance;
    public static VideoProxyHelper getInstance() {
        if (instance == null) {
            synchronized (VideoProxyHelper.class) {
                if (instance == null) {
                    instance = new VideoProxyHelper();
                }
            }
        }
        return instance;
    }

    private HttpProxyCacheServer proxy;

    public HttpProxyCacheServer getProxy() {
        return proxy;
    }

    public String getProxyUrl(String url) {
        return getProxyUrl(url, false);
    }

    public synchronized void init (Context ctx, int size) {
        // Size is in megabytes, so 200 gives 209,715,200 bytes; the int product overflows above
        // 2047.
        proxy = new HttpProxyCacheServer.Builder(ctx.getApplicationContext()).maxCacheSize(size * 1024 * 1024).build();
    }

    public void setProxy(HttpProxyCacheServer proxy) {
        this.proxy = proxy;
    }

    public synchronized String getProxyUrl(String url, boolean b) {
        if (proxy == null) {
            return url;
        }
        // The flag is passed unchanged to the server's two-argument getProxyUrl.
        return proxy.getProxyUrl(url, b);
    }
}
