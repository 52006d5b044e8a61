/*
 * Builds zip archives of the app's log file and uploads them to storage through a presigned URL.
 * `upload` is the entry point and runs only while a user is logged in. It queues one job on a
 * single-thread executor. That job zips the current log under a unique name, deletes the log and
 * reopens it, then starts one upload per zip file in the log folder. Each upload first requests a
 * presigned URL, then PUTs the file to it on an RxJava io thread, and deletes the zip only when
 * the PUT succeeds. A shared concurrent set of in-flight paths stops the same file from being
 * uploaded twice at once.
 */
package com.fenratia.gkid.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.presign.PresignLogReq;
import com.fenratia.gkid.network.user.LoginRsp;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class LogManager {

    private static final String TAG = "LogManager";
    /**
     * Marked volatile so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile LogManager instance;

    private Gson gson = new Gson();
    /**
     * A single worker thread, so queued upload jobs run one after another in submission order and
     * never zip the log at the same time.
     */
    public ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Absolute paths of zips whose presign/PUT chain is still running. Entries are added in
     * uploadLog(File) and removed in its doFinally.
     */
    private final Set<String> uploadingFiles = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public static LogManager getInstance() {
        if (instance == null) {
            synchronized (LogManager.class) {
                if (instance == null)
                    instance = new LogManager();
            }
        }
        return instance;
    }

    /**
     * The static d/i/e wrappers forward to LogUtil, which drops any exception thrown while
     * logging.
     */
    public static void d(String tag, String message) {
        LogUtil.d(tag, message);
    }

    public static void i(String tag, String message) {
        LogUtil.i(tag, message);
    }

    public static void e(String tag, String message) {
        LogUtil.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        LogUtil.e(tag, message, throwable);
    }

    /**
     * Uploads the logcat file through LogUploader; emits false when there was nothing to send.
     */
    public static Observable<Boolean> uploadLog() {
        return LogUploader.uploadLog();
    }

    /**
     * Builds the zip name as userId_time_traceId_android-release_model-extra.zip. For example,
     * gkidno 42, traceId "t1", release "13", model "M1" and extra "x" give
     * "42_<yyyy-MM-dd-HH-mm-ss-SSS>_t1_android-13_M1-x.zip".
     */
    private String getZipName(Context context, String traceId, long uploadTime, String extra) {

        String dateString = DateUtil.getDateToString(uploadTime, "yyyy-MM-dd-HH-mm-ss-SSS");

        String systemVersion = Build.VERSION.RELEASE == null ? "unknown" : Build.VERSION.RELEASE; // 系统版本号
        String deviceName = Build.MODEL == null ? "unknown" : Build.MODEL; // 手机型号

        LoginRsp user = NetworkApi.getInstance().getLoginRsp();

        // With no login response the user part becomes "non-login".
        String userIdStr = user == null ? "non-login" : String.valueOf(user.getUser().getGkidno());

        String fileName = userIdStr + "_" + dateString + "_" + traceId + "_android-" + systemVersion + "_" + deviceName + "-" + extra + ".zip";
        return fileName;
    }

    private void uploadLog(File file) {
        LogUtil.d(TAG, "uploadLog() called with: file = [" + file.getName() + "]");
        final String path = file.getAbsolutePath();
        // add returns false when the path is already in flight, so a second call for the same file
        // returns here without another request.
        if (!uploadingFiles.add(path)) {
            return;
        }
        String filename = NetworkApi.getInstance().buildPresignFilename(NetworkApi.FOLDER_CLIENTLOG, file.getName());
        PresignLogReq req = new PresignLogReq();
        req.setContenttype("application/octet-stream");
        req.setFilename(filename);
        // Presign first. Then, on an io thread, parse the "url" field from the response and PUT
        // the file there synchronously. A parse or network exception ends the chain and is only
        // logged by the error consumer.
        Disposable disposable = NetworkApi.getInstance().presignLog(req)
                .observeOn(Schedulers.io())
                .flatMap(responseBody -> {
                    JSONObject jsonObject = new JSONObject(responseBody.string());
                    String url = jsonObject.getString("url");
                    LogUtil.d(TAG, "uploadLog() presign done: url = [" + url + "]");
                    // The zip is removed only on a 2xx PUT, so a failed file stays in the log
                    // folder and is picked up again by the next upload() run.
                    if (upload(file.getAbsolutePath(), url, "application/octet-stream", "PUT")) {
                        LogUtil.d(TAG, "uploadLog() success: file = [" + filename + "]");
                        FileUtils.deleteDirectory(file.getAbsolutePath());
                    }
                    return Observable.just(url);
                })
                .doFinally(() -> uploadingFiles.remove(path))
                .subscribe(url -> {
                }, throwable -> LogUtil.e(TAG, throwable));

        compositeDisposable.add(disposable);
    }

    /**
     * Returns at once when no one is logged in. Otherwise the work runs later on uploadExecutor,
     * and info is only written to the log.
     */
    public void upload(final Application application, final String traceId, String info,
                       final String extra) {
        LogUtil.i(TAG, "upload() called: info = [" + info + "]");
        //只有登陆才上传日志
        if (!NetworkApi.getInstance().isLogin()) {
            LogUtil.i(TAG, "upload: not login");
            return;
        }

        // Captured when the call is made, not when the queued job runs, so the zip name records
        // the request time.
        final long startTime = System.currentTimeMillis();

        Runnable command = new Runnable() {
            @Override
            public void run() {
                // 查找日志文件是否存在, 如果不存在则创建新的日志文件
                String nativeLogFilePath = LogUtil.getLogFilePath(application);
                // Recreates the log through openLog2 when the file is missing, so the zip step
                // below has something to compress.
                if (!FileUtils.fileIsExist(nativeLogFilePath)) {
                    LogUtil.openLog2(application);
                    LogUtil.e(TAG, "log file not exists, recreate!");
                }

                // 把 extra 添加到 zip 文件名称中, 文件已存在时时间加 1 毫秒重新命名
                String zipName = getZipName(application, traceId, startTime, extra);
                String zipFilePath = FileUtils.getFilesPath(application, LogUtil.LOG_FOLDER, zipName);
                long time = startTime;
                // Bumps the time by 1 ms until the name is unused. If "...-123" exists, "...-124"
                // is tried next, keeping one zip per call.
                while (FileUtils.fileIsExist(zipFilePath)) {
                    time = time + 1;

                    zipName = getZipName(application, traceId, time, extra);
                    zipFilePath = FileUtils.getFilesPath(application, LogUtil.LOG_FOLDER, zipName);
                }

                // 将日志压缩成 zip 文件
                try {
                    FileUtils.zipFolder(nativeLogFilePath, zipFilePath);
                } catch (Exception e) {
                    LogUtil.e(TAG, e);
                }


                // 删除原有文件, 重建 log
                FileUtils.deleteDirectory(nativeLogFilePath);
                // This runs whether or not zipping succeeded. The log is removed and XLog
                // reinitialised so new lines go to a fresh file.
                LogUtil.openLog2(application);

                // 把所有日志文件上传到服务端
                File[] fileList = FileUtils.getFileList(LogUtil.getLogFolder(application), null, "zip");
                // Uploads every zip in the folder, including leftovers from earlier failed rounds,
                // not only the one just made.
                if (fileList != null && fileList.length > 0) {
                    for (int i1 = 0; i1 < fileList.length; i1++) {
                        File file = fileList[i1];

                        uploadLog(file);
                        // 每次上传间隔 5 秒
                        if (i1 < (fileList.length - 1)) {
                            // uploadLog(File) only starts an async chain, so this pause spaces out
                            // the starts of the uploads. With three files there are two pauses, 10
                            // s in total, and none after the last.
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                LogUtil.e(TAG, e);
                            }
                        }
                    }
                }
            }
        };

        // 上传日志
        uploadExecutor.submit(command);
    }

    /**
     * Blocks until the PUT completes and returns true only for a 2xx status. The response is
     * closed before returning. I/O errors propagate to the caller's Rx chain.
     */
    private boolean upload(String sourceFileUri, String destinationUri, String contentType, String method) throws Exception {
        OkHttpClient client = new OkHttpClient();
        File file = new File(sourceFileUri);
        RequestBody body = RequestBody.create(MediaType.parse(contentType), file);
        Request request = new Request.Builder()
                .url(destinationUri)
                .put(body)
                .build();
        Response response = client.newCall(request).execute();
        boolean success = response.isSuccessful();
        response.close();
        return success;
    }

}
