/*
 * Downloads the image and audio of every picture-book page into a "picture" cache folder and
 * reports combined progress. The constructor maps each URL to its page's DownloadInfo.
 * startDownload runs on a one-thread executor and starts DownloadUtil jobs for entries not yet
 * downloaded, up to maxConcurrent in flight. Each success moves the file to its destination and
 * marks the entry done. It then either reports completion or queues another startDownload pass so
 * the remaining entries begin. After cancel clears the listener, callbacks are ignored.
 */
package com.fenratia.gkid.ui.picture.load;

import android.content.Context;
import android.util.Log;

import com.fenratia.gkid.ui.picture.base.PicturePageInfo;
import com.fenratia.gkid.utils.DownloadUtil;
import com.fenratia.gkid.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PictureDownloadHelper implements DownloadUtil.DownloadListener {
    public static final String TAG = "PictureDownloadHelper";

    /**
     * Keyed by URL, so pages that share a URL share one entry, and the later put wins.
     */
    Map<String, PicturePageInfo.DownloadInfo> downloadInfos;
    String cachePath;
    ExecutorService executor = newIdleTimeoutExecutor();
    DownloadListener listener;
    /**
     * Upper bound on jobs started or counted as running in one startDownload pass.
     */
    int maxConcurrent = 32;

    private static ExecutorService newIdleTimeoutExecutor() {
        // One worker with an unbounded queue runs passes in order; allowCoreThreadTimeOut lets the
        // idle thread end after 60 s.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public PictureDownloadHelper(Context context, List<PicturePageInfo> pageInfos) {
        // Sized for two entries per page, one image and one audio.
        downloadInfos = new HashMap<>(pageInfos.size() * 2);
        for (PicturePageInfo pageInfo : pageInfos) {
            downloadInfos.put(pageInfo.imageInfo.url, pageInfo.imageInfo.loadStatus());
            downloadInfos.put(pageInfo.audioInfo.url, pageInfo.audioInfo.loadStatus());
        }
        cachePath = FileUtils.getCachePath(context, "picture");
    }

    /**
     * Mean progress over all entries using integer division: progress 100, 50, 0, 0 gives 150 / 4
     * = 37. A null or empty map counts as complete.
     */
    public int getDownloadPercent() {
        if (downloadInfos == null || downloadInfos.size() == 0) {
            return 100;
        }
        int percent = 0;
        for (PicturePageInfo.DownloadInfo downloadInfo : downloadInfos.values()) {
            percent += downloadInfo.progress;
        }
        return percent / downloadInfos.size();
    }

    public void startDownloadInThread(final DownloadListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                startDownload(listener);
            }
        });
    }

    /**
     * Entries whose DownloadUtil exists but is not downloading are skipped and not counted; the
     * pass stops once count reaches maxConcurrent.
     */
    public void startDownload(DownloadListener listener) {
        if (downloadInfos == null) {
            return;
        }
        this.listener = listener;
        int count = 0;
        for (PicturePageInfo.DownloadInfo downloadInfo : downloadInfos.values()) {
            if (downloadInfo.downloaded) {
                continue;
            }
            if (downloadInfo.downloadUtil != null) {
                if (downloadInfo.downloadUtil.isDownloading()) {
                    count++;
                }
            } else {
                downloadInfo.downloadUtil = new DownloadUtil();
                downloadInfo.downloadUtil.download(downloadInfo.url, cachePath, downloadInfo.fileName, this);
                count++;
            }
            if (count >= maxConcurrent) {
                break;
            }
        }
    }

    /**
     * Nulling each DownloadUtil lets a later startDownload start those entries afresh.
     */
    public void cancel() {
        listener = null;
        for (PicturePageInfo.DownloadInfo downloadInfo : downloadInfos.values()) {
            if (downloadInfo.downloadUtil != null) {
                if (downloadInfo.downloadUtil.isDownloading()) {
                    downloadInfo.downloadUtil.cancel();
                }
                downloadInfo.downloadUtil = null;
            }
        }
    }

    public boolean isDownloading() {
        for (PicturePageInfo.DownloadInfo downloadInfo : downloadInfos.values()) {
            if (downloadInfo.downloadUtil != null && downloadInfo.downloadUtil.isDownloading()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDownloadSuccess(String url, File file) {
        // After cancel, a success is dropped without moving the file or marking the entry.
        if (listener == null) {
            Log.e(TAG, "onDownloadSuccess listener is null");
            return;
        }
        PicturePageInfo.DownloadInfo downloadInfo = downloadInfos.get(url);
        if (downloadInfo == null) {
            Log.e(TAG, "onDownloadSuccess can't find url " + url);
        } else {
            FileUtils.moveFile(file.getAbsolutePath(), downloadInfo.getDstFile());
            downloadInfo.downloaded = true;
            downloadInfo.progress = 100;
            downloadInfo.downloadUtil = null;
        }
        // Completion is reported only when every entry is at 100; otherwise another pass is queued
        // to start entries left out by the maxConcurrent limit.
        if (getDownloadPercent() == 100) {
            listener.onDownloadSuccess();
        } else {
            startDownloadInThread(listener);
        }
    }

    @Override
    public void onDownloading(String url, int progress) {
        if (listener == null) {
            Log.e(TAG, "onDownloading listener is null, progress = " + progress);
            return;
        }
        PicturePageInfo.DownloadInfo downloadInfo = downloadInfos.get(url);
        if (downloadInfo == null) {
            Log.e(TAG, "onDownloadSuccess can't find url " + url);
            return;
        } else {
            // Stores the progress of this entry but reports the overall mean to the listener.
            downloadInfo.progress = progress;
        }
        listener.onDownloading(getDownloadPercent());
    }

    @Override
    public void onDownloadFailed(String url, Exception e) {
        // Only forwards the error; the entry's DownloadUtil stays set, so startDownload will not
        // restart it.
        if (listener != null) {
            listener.onDownloadFailed(e);
        }
    }

    public interface DownloadListener {
        void onDownloadSuccess();

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
