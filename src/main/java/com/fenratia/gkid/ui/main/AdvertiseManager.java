/*
 * Keeps a list of advertisements fetched from the network, saves it as JSON in shared preferences,
 * and caches each entry's Android image in an "advertise" cache directory, using the MD5 of the
 * image URL as the file name. download fetches the list on an IO thread, stores it in memory and
 * in preferences, then fetches the missing images one at a time. load restores the list from
 * preferences when memory is empty. getAdvertiseRsp picks a random entry, and isValid and
 * getImagePath let callers check its time window and find its cached file.
 */
package com.fenratia.gkid.ui.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.AdvertiseRsp;
import com.fenratia.gkid.utils.DownloadUtil;
import com.fenratia.gkid.utils.EncriptUtils;
import com.fenratia.gkid.utils.FileUtils;
import com.fenratia.gkid.utils.GkidUtils;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.SharedPreferencesHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Random;

public class AdvertiseManager {
    private static final String TAG = "AdvertiseManager";
    /**
     * Shared between the IO thread in download and UI callers, and volatile so that a list
     * assigned on the IO thread is seen by readers; null means not loaded yet, which makes load
     * fall back to preferences.
     */
    private volatile List<AdvertiseRsp> advertiseRsps;
    /**
     * Volatile is required by the double-checked locking in getInstance, so no thread can see a
     * partly constructed instance.
     */
    private static volatile AdvertiseManager instance;
    /**
     * One downloader is reused for every image, and download polls its isDownloading flag, so only
     * one image is fetched at a time.
     */
    private DownloadUtil downloadUtil = new DownloadUtil();

    /**
     * Called by download when the server returns no advertisements, so images of entries that are
     * gone are deleted.
     */
    private void clearCacheDir(Context context) {
        String path = getCacheDir(context);
        FileUtils.clearDirectory(path);
    }

    private String createCacheDir(Context context) {
        return FileUtils.createCachePath(context, "advertise");
    }

    private String getCacheDir(Context context) {
        return FileUtils.getCachePath(context, "advertise");
    }

    /**
     * 获取图片文件名：url的md5加上图片扩展名
     */
    private String getFileName(String url) {
        // The extension comes from the first listed substring found anywhere in the URL, with .jpg
        // as the fallback; for example a URL ending in "/a.png?v=2" gives the MD5 of the whole URL
        // plus ".png", so any change to the query string produces a new file.
        String ext = ".jpg";
        if (url.contains(".jpg")) {
            ext = ".jpg";
        } else if (url.contains(".png")) {
            ext = ".png";
        } else if (url.contains(".bmp")) {
            ext = ".bmp";
        } else if (url.contains(".jpeg")) {
            ext = ".jpeg";
        } else if (url.contains(".gif")) {
            ext = ".gif";
        }
        return EncriptUtils.md5Encode(url) + ext;
    }

    /**
     * Uses the same name rule as download, so getImagePath and isValid look up exactly the file
     * that download writes.
     */
    private String getFilePath(Context context, String url) {
        return FileUtils.getCachePath(context, "advertise", getFileName(url));
    }

    public static AdvertiseManager getInstance() {
        if (instance == null) {
            synchronized (AdvertiseManager.class) {
                if (instance == null) {
                    instance = new AdvertiseManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized like load, so a load running on another thread cannot refill the list partway
     * through the wipe.
     */
    public synchronized void clear(Context context) {
        advertiseRsps = null;
        SharedPreferencesHelper.saveString(context, "advertiseRspJson", null);
        String path = getCacheDir(context);
        FileUtils.clearDirectory(path);
    }

    /**
     * No observeOn is used, so the consumer below also runs on the IO scheduler thread, and that
     * is why it can block in the polling loop; the returned Disposable lets the caller cancel the
     * subscription.
     */
    public Disposable download(Context context) {
        return NetworkApi.getInstance().getAdvertise()
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<AdvertiseRsp>>() {
                    @Override
                    public void accept(List<AdvertiseRsp> advertiseRsps) throws InterruptedException {
                        try {
                            // The list is published and saved before any image is fetched, so
                            // callers can see entries whose images are not cached yet; isValid
                            // covers this by checking that the file exists.
                            AdvertiseManager.this.advertiseRsps = advertiseRsps;
                            Gson gson = new Gson();
                            // Gson turns a null list into the text "null", and load's fromJson
                            // turns that back into null.
                            SharedPreferencesHelper.saveString(context, "advertiseRspJson", gson.toJson(advertiseRsps));
                            if (advertiseRsps != null && advertiseRsps.size() > 0) {
                                String path = createCacheDir(context);
                                for (AdvertiseRsp advertiseRsp : advertiseRsps) {
                                    if (advertiseRsp != null && !TextUtils.isEmpty(advertiseRsp.getImage_url_android())) {
                                        String filename = getFileName(advertiseRsp.getImage_url_android());
                                        String filePath = getFilePath(context, advertiseRsp.getImage_url_android());
                                        // The check uses the final name, so only an image whose
                                        // rename has finished counts as cached.
                                        if (FileUtils.fileIsExist(filePath)) {
                                            continue;
                                        }
                                        // 先下载到临时文件，成功后再改名
                                        downloadUtil.download(advertiseRsp.getImage_url_android(), path, filename + ".temp", new DownloadUtil.DownloadListener() {
                                            @Override
                                            public void onDownloadSuccess(String url, File file) {
                                                Log.d(TAG, "onDownloadSuccess() called with: url = [" + url + "], filePath = [" + filePath + "]");
                                                // The download is renamed only on success, so a
                                                // partly written file never carries the name that
                                                // isValid and getImagePath look for.
                                                FileUtils.moveFile(filePath + ".temp", filePath);
                                            }

                                            @Override
                                            public void onDownloading(String url, int progress) {

                                            }

                                            @Override
                                            public void onDownloadFailed(String url, Exception e) {

                                            }
                                        });
                                        // 等当前图片下载完再下载下一张
                                        while (downloadUtil.isDownloading()) {
                                            // Polls every 10 ms until the downloader is idle, so
                                            // images download one after another; an interrupt
                                            // throws InterruptedException, which the catch below
                                            // logs, and the remaining images are skipped.
                                            Thread.sleep(10);
                                        }
                                    }
                                }
                            } else {
                                // A null or empty list removes every cached image.
                                clearCacheDir(context);
                            }
                        } catch (Exception e) {
                            // Any failure stops the loop over the rest of the list; the list and
                            // preferences already saved stay as they are.
                            LogUtil.e(TAG, e);
                        }
                    }
                }, Throwable::printStackTrace);
    }

    public AdvertiseRsp getAdvertiseRsp(Context context) {
        // Reads the volatile field once, so a concurrent clear cannot null it between the null
        // check and the get.
        List<AdvertiseRsp> rsps = advertiseRsps;
        if (rsps == null) {
            rsps = load(context);
        }
        if (rsps != null && rsps.size() != 0) {
            // Picks uniformly at random; with 3 entries, nextInt(3) returns 0, 1 or 2. Validity is
            // not checked here, so callers pair this with isValid.
            return rsps.get(new Random().nextInt(rsps.size()));
        }
        return null;
    }

    public List<AdvertiseRsp> getAdvertiseRsps() {
        return advertiseRsps;
    }

    /**
     * Returns the expected cache path whether or not the file has been downloaded, and returns
     * null when the entry or its URL is missing.
     */
    public String getImagePath(Context context, AdvertiseRsp advertiseRsp) {
        if (advertiseRsp != null && !TextUtils.isEmpty(advertiseRsp.getImage_url_android())) {
            return getFilePath(context, advertiseRsp.getImage_url_android());
        }
        return null;
    }

    /**
     * Both bounds are inclusive: an entry that took effect yesterday and expires tomorrow is valid
     * once its image file exists, but is invalid while the image is still downloading.
     */
    public boolean isValid(Context context, AdvertiseRsp advertiseRsp) {
        if (advertiseRsp == null || TextUtils.isEmpty(advertiseRsp.getImage_url_android())) {
            return false;
        }
        long now = System.currentTimeMillis();
        try {
            if (GkidUtils.parseDatetime(advertiseRsp.getEffective_time()).getTime() > now || GkidUtils.parseDatetime(advertiseRsp.getExpiration_time()).getTime() < now) {
                return false;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
            return false;
        }
        String filePath = getFilePath(context, advertiseRsp.getImage_url_android());
        return FileUtils.fileIsExist(filePath);
    }

    /**
     * The saved JSON is read only while the in-memory list is null; malformed JSON is logged and
     * leaves the list null.
     */
    public synchronized List<AdvertiseRsp> load(Context context) {
        if (advertiseRsps == null) {
            try {
                Gson gson = new Gson();
                String json = SharedPreferencesHelper.getString(context, "advertiseRspJson", null);
                if (!TextUtils.isEmpty(json)) {
                    // The TypeToken carries the generic element type, which a plain List.class
                    // would lose to erasure.
                    advertiseRsps = gson.fromJson(json, new TypeToken<List<AdvertiseRsp>>() {
                    }.getType());
                }
            } catch (JsonSyntaxException e) {
                LogUtil.e(TAG, e);
            }
        }
        return advertiseRsps;
    }
}
