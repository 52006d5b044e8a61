/*
 * Downloads one URL at a time to saveDir/fileName with OkHttp and reports progress, success or
 * failure through a DownloadListener. download records the request in downloadInfo and the running
 * Call in call, then the body is streamed on OkHttp's callback thread. cancel and any error while
 * writing go through cancelDownload, which cancels the call, deletes the partial file and tells
 * the listener. Each callback first checks under the lock that call is still its own Call, so a
 * callback from a cancelled or replaced transfer cannot reset the state of a newer one.
 */
package com.fenratia.gkid.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {

    private static final String TAG = "DownloadUtil";

    private static DownloadUtil instance;
    private final OkHttpClient okHttpClient;

    /**
     * Details of the active request; it is null once the transfer succeeds, fails or is cancelled,
     * and that is how cancelDownload knows whether a listener is still owed a failure.
     */
    private DownloadInfo downloadInfo = null;
    /**
     * volatile so isDownloading() can read it without taking the lock.
     */
    private volatile boolean isDownloading = false;
    /**
     * Marks the current transfer; callbacks compare against it, and cancelDownload sets it to
     * null.
     */
    private Call call;

    public synchronized void download(final String url, final String saveDir, final String fileName, final DownloadListener listener) {
        // A request made while another runs is dropped with only a log line, and its listener is
        // never called.
        if (isDownloading) {
            Log.e(TAG, "download: isDownloading");
            return;
        }
        isDownloading = true;
        // Any earlier file at the target path is removed before the new transfer begins.
        FileUtils.deleteDirectory(saveDir+"/"+fileName);
        // Set before the call starts: a failure can arrive on OkHttp's thread before enqueue returns.
        downloadInfo = new DownloadInfo();
        downloadInfo.url = url;
        downloadInfo.saveDir = saveDir;
        downloadInfo.fileName = fileName;
        downloadInfo.listener = listener;
        Request request = new Request.Builder().url(url).build();
        call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                final DownloadInfo info;
                synchronized (DownloadUtil.this) {
                    // After cancelDownload has run, call is null or a newer Call, so this stale
                    // failure returns here; the listener was already told by cancelDownload.
                    if (DownloadUtil.this.call != call) {
                        return;
                    }
                    isDownloading = false;
                    info = downloadInfo;
                    downloadInfo = null;
                }
                // The listener runs outside the lock, so slow listener code does not hold up
                // download or cancel.
                try {
                    if (info != null && info.listener != null) {
                        info.listener.onDownloadFailed(info.url, e);
                    }
                }catch (Exception e2){
                    e2.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                File dir = new File(saveDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, fileName);
                long total=0;
                int progress;
                try {
                    // An error answer is a failed download, not the file.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    is = response.body().byteStream();
                    long total1 = response.body().contentLength();
                    fos = new FileOutputStream(file);
                    // The loop also stops when the call is cancelled. This is how cancel()
                    // ends a transfer that is already running.
                    while (!call.isCanceled() && (len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        total += len;
                        // Progress is a percentage of contentLength: 51,200 of 204,800 bytes gives
                        // 0.25 * 100 = 25. Each read is at most 2048 bytes, so the same percentage
                        // is often reported several times.
                        progress = (int) (total * 1.0f / total1 * 100);
                        // 下载中
                        listener.onDownloading(url,progress);
                    }
                    fos.flush();
                    // 下载完成
                    synchronized (DownloadUtil.this) {
                        // If cancel() ended the loop early, call is already null here, so a
                        // partial file is never reported as success.
                        if (DownloadUtil.this.call == call) {
                            listener.onDownloadSuccess(url,file);
                            downloadInfo = null;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    synchronized (DownloadUtil.this) {
                        if (DownloadUtil.this.call == call) {
                            // Cancels the call, deletes the partial file and reports the exception
                            // as a failure; a non-success HTTP status arrives here as the "HTTP
                            // <code>" IOException.
                            cancelDownload(e);
                        }
                    }
                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                    // Cleared for the current call, so the next download() call is accepted.
                    synchronized (DownloadUtil.this) {
                        // After a success call still matches, so this is where a finished download
                        // opens the way for the next one; after a failure cancelDownload has
                        // already cleared the flag and nulled call.
                        if (DownloadUtil.this.call == call) {
                            isDownloading = false;
                        }
                    }
                }
            }
        });
    }

    /**
     * Synchronized like download and the callbacks' checks, so a cancel cannot fall between the
     * success check and its report. With nothing running it only clears the state.
     */
    public synchronized void cancel() {
        cancelDownload(new RuntimeException("Download cancelled"));
    }

    private void cancelDownload(Exception e) {
        // Runs with the instance lock held, from cancel or from the error path of onResponse,
        // which the callbacks' call checks rely on.
        Log.i(TAG, "cancelDownload: downloadInfo = "+downloadInfo);
        isDownloading = false;
        if (call != null) {
            try {
                call.cancel();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            call = null;
        }

        if (downloadInfo != null) {
            DownloadInfo downloadInfo = this.downloadInfo;
            // The partial file is deleted before the listener hears of the failure.
            FileUtils.deleteDirectory(downloadInfo.saveDir+"/"+downloadInfo.fileName);
            if (downloadInfo.listener != null) {
                downloadInfo.listener.onDownloadFailed(downloadInfo.url, e);
            }
            this.downloadInfo = null;
        }
    }

    /**
     * Not synchronized; it relies on the field being volatile.
     */
    public boolean isDownloading() {
        return isDownloading;
    }

    /**
     * 下载回调
     */
    public interface DownloadListener {

        /**
         * 下载成功之后的文件
         */
        void onDownloadSuccess(String url, File file);

        /**
         * 下载进度
         */
        void onDownloading(String url, int progress);

        /**
         * 下载异常信息
         */
        void onDownloadFailed(String url, Exception e);
    }

    /**
     * The arguments of one download() call, kept so cancelDownload can delete the file and notify
     * the right listener.
     */
    static class DownloadInfo {
        String url;
        String saveDir;
        String fileName;
        DownloadListener listener;
    }


    /**
     * Each instance builds its own OkHttpClient and has its own one-download-at-a-time state.
     */
    public DownloadUtil() {
        okHttpClient = new OkHttpClient();
    }

}
