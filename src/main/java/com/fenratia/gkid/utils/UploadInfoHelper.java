/*
 * Queues screenshot requests as JSON rows in a local database and sends them to the server one at
 * a time, retrying rows that fail. add serializes a request on addExecutor, saves it, and then
 * schedules a pass on uploadExecutor. Each pass polls the first stored row and starts upload when
 * no request is in flight. upload either presigns and PUTs the local image first, or posts the
 * request directly when it already holds an image URL. The shared isUploading flag is set before
 * each asynchronous request and cleared by every terminal callback path; the row and its local
 * file are deleted only on success, an HTTP 412 reply, or input that can never be sent.
 */
package com.fenratia.gkid.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenratia.gkid.database.ManagerFactory;
import com.fenratia.gkid.database.bean.UploadInfo;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.ScreenShotReq;
import com.fenratia.gkid.network.presign.PresignAvatarReq;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.HttpException;

public class UploadInfoHelper {
    private static final String TAG = "UploadInfoHelper";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile UploadInfoHelper instance;

    private static final String TYPE_SCREENSHOT = "screenshot";
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Read by the polling loop on uploadExecutor and written from network callbacks, hence
     * volatile.
     */
    private volatile boolean isUploading = false;
    /**
     * Single-thread executors keep saves in submission order and stop upload passes from
     * overlapping; each add queues another pass behind any running one.
     */
    public  ExecutorService addExecutor = Executors.newSingleThreadExecutor();
    public  ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();

    public static void startUploadAll(UploadInfoHelper uploadInfoHelper, Context context) {
        uploadInfoHelper.uploadAll(context);
    }

    private void uploadAll(Context context) {
        // Network callbacks clear isUploading asynchronously. A pass leaves it as found, so a
        // request still in flight from an earlier pass is waited for.
        long count = getCount(context);
        LogUtil.i(TAG, "count = " + count);
        // Bounds a pass at twice the row count, polled 5 s apart; for example, 3 rows allow at
        // most 6 polls, about 30 s. This leaves room for each row to be polled once while its
        // request is still in flight.
        for (int i = 0; i < 2 * count; i++) {
            // Always takes the first row of the query. A row that fails without being deleted is
            // retried on later polls until the loop bound runs out.
            UploadInfo uploadInfo = getUploadInfo(context);
            if (uploadInfo == null) {
                LogUtil.i(TAG, "upload complete");
                break;
            } else {
                if (!isUploading) {
                    try {
                        upload(context, uploadInfo);
                    } catch (Exception e) {
                        LogUtil.e(TAG, e);
                        // A synchronous failure clears the flag at once, so the next poll can try
                        // again.
                        isUploading = false;
                    }
                }
                try {
                    // Gives the asynchronous callbacks time to finish and clear the flag before
                    // the next poll.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    LogUtil.e(TAG, e);
                }
            }
        }
    }

    private synchronized void upload(Context context, UploadInfo uploadInfo) {
        ScreenShotReq screenShotReq = null;
        try {
            screenShotReq = new Gson().fromJson(uploadInfo.getJson(),
                    ScreenShotReq.class);
        } catch (JsonSyntaxException e) {
            LogUtil.e(TAG, e);
        }

        // A row whose JSON cannot be parsed can never be sent, so it is dropped; with a null
        // request there is no local file to delete.
        if (screenShotReq == null) {
            LogUtil.e(TAG, "req == null");
            delete(context, uploadInfo, screenShotReq);
            return;
        }
        // Set only after parsing succeeds, just before an asynchronous request is started.
        isUploading = true;
        // An empty image URL means the image has not been stored remotely yet. Once presign
        // persists the URL, a retry skips straight to the post.
        if (TextUtils.isEmpty(screenShotReq.getImage_url())) {
            presign(context, uploadInfo, screenShotReq);
        } else {
            uploadCourseQuiz(context, uploadInfo, screenShotReq);
        }
    }

    /**
     * Returns null both for an empty table and on a database error; either one ends the pass.
     */
    private UploadInfo getUploadInfo(Context context) {
        try {
            List<UploadInfo> list = ManagerFactory.getInstance()
                    .getUploadInfoManager(context).queryBuilder()
                    .limit(1).list();
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, e);
        }
        return null;
    }

    /**
     * Returns 0 on error, so the pass makes no polls.
     */
    private long getCount(Context context) {
        try {
            return ManagerFactory.getInstance()
                    .getUploadInfoManager(context).queryBuilder().count();
        } catch (Throwable e) {
            LogUtil.e(TAG, e);
        }
        return 0;
    }

    /**
     * File removal and row removal are guarded separately, so a failure deleting the file still
     * lets the row be deleted.
     */
    private void delete(Context context, UploadInfo uploadInfo, ScreenShotReq screenShotReq) {
        if (screenShotReq != null) {
            try {
                FileUtils.deleteDirectory(screenShotReq.getLocalImage());
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
        }
        if (uploadInfo != null) {
            try {
                ManagerFactory.getInstance().getUploadInfoManager(context)
                        .delete(uploadInfo);
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
        }
    }

    private void uploadCourseQuiz(Context context, UploadInfo uploadInfo, ScreenShotReq screenShotReq) {
        // Clears the local path on the request object before it is sent.
        screenShotReq.setLocalImage(null);
        Disposable subscribe = NetworkApi.getInstance().uploadCourseQuiz(screenShotReq)
                .subscribe(courseQuizRsp -> {
                    LogUtil.i(TAG, "upload success " + screenShotReq.getLocalImage());
                    delete(context, uploadInfo, screenShotReq);
                    isUploading = false;
                }, throwable -> {
                    LogUtil.e(TAG, "upload failed: throwable = [" + throwable + "]");
                    try {
                        Throwable cause = throwable.getCause();
                        if (cause != null && cause instanceof HttpException) {
                            HttpException httpException = (HttpException) cause;
                            // A 412 is treated as permanent and the row is discarded. Any other
                            // failure keeps the row for a later pass.
                            if (httpException.code() == 412) {
                                Log.i(TAG, "upload 412 " + screenShotReq.getLocalImage());
                                delete(context, uploadInfo, screenShotReq);
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, e);
                    }

                    // Cleared on every failure path so the next poll can send again.
                    isUploading = false;
                });
        compositeDisposable.add(subscribe);
    }

    private void presign(Context context, UploadInfo uploadInfo, ScreenShotReq screenShotReq) {
        // A request with no image path, or whose file is gone, has nothing to upload, so its row
        // is dropped.
        if (screenShotReq.getLocalImage() == null) {
            LogUtil.e(TAG, "screenShotReq.getLocalImage() == null");
            delete(context, uploadInfo, screenShotReq);
            isUploading = false;
            return;
        }
        if (!FileUtils.fileIsExist(screenShotReq.getLocalImage())) {
            LogUtil.e(TAG, "image file not exist: " + screenShotReq.getLocalImage());
            delete(context, uploadInfo, screenShotReq);
            isUploading = false;
            return;
        }

        LogUtil.i(TAG, "upload: start " + screenShotReq.getLocalImage());

        String localImage = screenShotReq.getLocalImage();
        // Uses the last path segment, so "/x/y/shot.png" becomes "shot.png". The built filename is
        // also the key used to find the presigned URL in the response.
        String filename = NetworkApi.getInstance()
                .buildPresignFilename(
                        NetworkApi.FOLDER_OTHER,
                        localImage.substring(localImage.lastIndexOf("/") + 1)
                );
        PresignAvatarReq.ItemsBean itemsBean = new PresignAvatarReq.ItemsBean();
        itemsBean.setHttp_method("PUT");
        itemsBean.setContenttype("application/octet-stream");
        itemsBean.setFilename(filename);
        List<PresignAvatarReq.ItemsBean> itemsBeans = new ArrayList<>();
        itemsBeans.add(itemsBean);
        PresignAvatarReq presignAvatarReq = new PresignAvatarReq();
        presignAvatarReq.setItems(itemsBeans);

        Disposable subscribe = NetworkApi.getInstance().presignGeneral(presignAvatarReq)
                .subscribe(strings -> {
                    try {
                        // The response is a list of maps; the first map's entry for the requested
                        // filename holds the presigned URL.
                        String url = strings.get(0).get(filename);
                        boolean success = uploadScreenShot(localImage, url);
                        if (success) {
                            // Keeps only the part before the query string, so "a/b.png?sig=1" is
                            // stored as "a/b.png".
                            screenShotReq.setImage_url(url.split("\\?")[0]);
                            try {
                                Gson gson = new Gson();
                                // Persists the URL before the post, so a failed post retried later
                                // does not upload the file again.
                                uploadInfo.setJson(gson.toJson(screenShotReq));
                                ManagerFactory.getInstance().getUploadInfoManager(context)
                                        .update(uploadInfo);
                                FileUtils.deleteDirectory(screenShotReq.getLocalImage());
                            } catch (Exception e) {
                                LogUtil.e(TAG, e);
                            }
                            // Chains the second request; isUploading stays true until its callback
                            // clears it.
                            uploadCourseQuiz(context, uploadInfo, screenShotReq);
                        } else {
                            LogUtil.e(TAG, "uploadScreenShot failed");
                            // The row is kept, so the whole presign and PUT sequence repeats on a
                            // later poll.
                            isUploading = false;
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, e);
                        isUploading = false;
                    }
                }, throwable -> {
                    LogUtil.e(TAG, "presign failed: throwable = [" + throwable + "]");
                    isUploading = false;
                });

        compositeDisposable.add(subscribe);
    }

    /**
     * Performs a blocking PUT on the calling thread. It returns true only when OkHttp reports a
     * 2xx status, and false on an I/O error.
     */
    private boolean uploadScreenShot(String localImage, String url) {
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), new File(localImage));
        final Request request = new Request.Builder().url(url).put(requestBody).build();//得到Request对象
        try {
            Response response = okHttpClient.newCall(request).execute();
            String string = response.body().string();
            LogUtil.d(TAG, "screen shot upload: " + response.isSuccessful() + ", response: " + string);
            if (response.isSuccessful()) {
                return true;
            }
        } catch (IOException e) {
            LogUtil.e(TAG, e);
        }
        return false;
    }

    /**
     * Double-checked locking: the unsynchronized check avoids locking once the instance exists.
     */
    public static UploadInfoHelper getInstance() {
        if (instance == null) {
            synchronized (UploadInfoHelper.class) {
                if (instance == null) {
                    instance = new UploadInfoHelper();
                }
            }
        }
        return instance;
    }

    public void add(Context context, ScreenShotReq screenShotReq) {
        add(context, TYPE_SCREENSHOT, screenShotReq);
    }

    /**
     * The delay sleeps on uploadExecutor's single thread, so it also holds back any passes queued
     * after this one.
     */
    public void uploadCheck(final Context context, final long delay) {
        uploadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        LogUtil.e(TAG, e);
                    }
                }
                startUploadAll(UploadInfoHelper.this, context);
            }
        });
    }

    private void add(Context context, String type, ScreenShotReq screenShotReq) {
        // The timestamp is taken on the caller's thread at add time, not when the queued save
        // runs.
        long timestamp = System.currentTimeMillis();
        addExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The caller's request object is modified on addExecutor's thread, giving it
                    // an uppercase random id before serialization.
                    screenShotReq.setId(UUID.randomUUID().toString().toUpperCase());
                    UploadInfo uploadInfo = new UploadInfo();
                    uploadInfo.setTimestamp(timestamp);
                    uploadInfo.setType(type);
                    uploadInfo.setJson(new Gson().toJson(screenShotReq));
                    ManagerFactory.getInstance().getUploadInfoManager(context).save(uploadInfo);
                } catch (Exception e) {
                    LogUtil.e(TAG, e);
                }
                // Runs even when the save failed, so a pass is scheduled after every add.
                uploadCheck(context, 0);
            }
        });
    }
}
