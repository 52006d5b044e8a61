// Stand-in for AndroidVideoCache's HttpProxyCacheServer (com.danikula:videocache), which no registry serves.
// It runs no proxy: a video already in its cache directory is played from the file, any other from its url.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HttpProxyCacheServer {
    private final File cacheRoot;
    /** Kept only: this stand-in writes nothing into the cache. */
    private final long maxCacheSize;

    private HttpProxyCacheServer(File cacheRoot, long maxCacheSize) {
        this.cacheRoot = cacheRoot;
        this.maxCacheSize = maxCacheSize;
    }

    /**
     * The cached copy of url is the file named after the url's MD5 in the cache directory. With
     * allowCachedFileUri and that file present, its file:// uri is returned, else url itself.
     */
    public String getProxyUrl(String url, boolean allowCachedFileUri) {
        File cached = getCacheFile(url);
        if (allowCachedFileUri && cached.exists()) {
            return Uri.fromFile(cached).toString();
        }
        return url;
    }

    /** Where the cached copy of url lies. */
    public File getCacheFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return new File(cacheRoot, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private final File cacheRoot;
        private long maxCacheSize = 512 * 1024 * 1024;

        public Builder(Context context) {
            cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder maxCacheSize(long maxSize) {
            maxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot, maxCacheSize);
        }
    }
}
