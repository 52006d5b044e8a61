/*
 * Sends two kinds of diagnostics. `uploadAPIStatictics` turns every recorded network request row
 * in the local database into a client log entry. It posts them as one JSON array with device and
 * user headers, and deletes the rows after a successful post in non-eng builds. `uploadLog` zips
 * the logcat.log file in the external cache into log.zip and hands it to UploadUtil. When that
 * upload emits, it deletes both files and reinitialises XLog through LogUtil.openLog2. The method
 * returns false at once when the log is under 10 KB or zipping fails.
 */
package com.fenratia.gkid.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.fenratia.gkid.database.ManagerFactory;
import com.fenratia.gkid.database.bean.NetRequest;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.ClientLogReq;
import com.fenratia.gkid.network.user.LoginRsp;
import com.google.gson.Gson;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LogUploader {
    private static String TAG = "LogUploader";
    private static Semaphore uploadLock = new Semaphore(1);

    /**
     * Runs synchronously on the calling thread, including the blocking HTTP call. Every failure is
     * caught and logged, so it never throws.
     */
    public static void uploadAPIStatictics() {
        List<NetRequest> netRequests = ManagerFactory.getInstance().getNetRequestManager(AppHelper.getInstance())
                .queryBuilder()
                .list();
        // With no recorded requests, nothing is sent.
        if (netRequests == null || netRequests.size() == 0)
            return;

        List<ClientLogReq> logReqs = new ArrayList<>();

        String systemVersion = Build.VERSION.RELEASE == null ? "unknown" : Build.VERSION.RELEASE; // 系统版本号
        String deviceName = Build.MODEL == null ? "unknown" : Build.MODEL; // 手机型号
        // Stays null if the package lookup throws, because the empty catch leaves it unset.
        String appVersion = null; // App 版本号
        try {
            PackageInfo packageInfo = AppHelper.getInstance().getPackageManager().getPackageInfo(AppHelper.getInstance().getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (Exception e) {
        }
        Context context = AppHelper.getInstance();
        LoginRsp loginRsp = NetworkApi.getInstance().getLoginRsp();

        LogUtil.d(TAG, "total request in db: " + netRequests.size());

        for (NetRequest netRequest : netRequests) {
            ClientLogReq req = new ClientLogReq();
            // Dates are sent at seconds precision, unlike the millisecond zip names in LogManager.
            req.setCalledDate(DateUtil.getDateToString(netRequest.getStart_time(), "yyyy-MM-dd-HH-mm-ss"));
            req.setUuid(netRequest.getRequest_id());
            req.setSystem_version(systemVersion);
            req.setDevice(deviceName);
            req.setApp_version(appVersion);
            req.setReqSuccess(netRequest.getReq_success());
            req.setPath(netRequest.getUrl());
            req.setType("android");

            String gkidno = "";
            if (loginRsp == null) {
                gkidno = "non-login";
            } else {
                gkidno = (loginRsp.getUser().getGkidno()) + "";
            }

            req.setGkidno(gkidno);
            req.setReturn_code(netRequest.getCode());
            // Converts milliseconds to seconds. A start of 1000 and an end of 2500 give 1.5.
            req.setDuration((netRequest.getEnd_time() - netRequest.getStart_time()) / 1000.0);
            req.setMethod(netRequest.getMethod());
            req.setUdid(netRequest.getUdid());
            req.setReachability(netRequest.getNetwork_type());
            req.setError(netRequest.getFail_reason());
            req.setApp(BuildConfigHelper.APPLICATION_ID);
            // Eng builds tag entries with the "testfulllink" environment. All others use "online".
            if (AppHelper.isEng()) {
                req.setKibana_env("testfulllink");
            } else {
                req.setKibana_env("online");
            }


            logReqs.add(req);
        }
        // The user and device identity is repeated as request headers, computed the same way as
        // the per-entry gkidno above.
        String udid = NetworkApi.getUdid(context);
        String gkidno = "";
        if (loginRsp == null) {
            gkidno = "non-login";
        } else {
            gkidno = "" + (loginRsp.getUser().getGkidno());
        }

        try {
            OkHttpClient client = new OkHttpClient();
            // The body is the Gson JSON array of all entries, although the declared media type is
            // form-urlencoded.
            RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), new Gson().toJson(logReqs));

            Request request = new Request.Builder()
                    .addHeader("Authorization", "clientlog")
                    .addHeader("X-Gkid-udid",udid)
                    .addHeader("X-Gkid-no",gkidno)
                    .addHeader("X-Gkid-appVersion",appVersion)
                    .addHeader("X-Gkid-systemVersion",systemVersion)
                    .addHeader("X-Gkid-deviceName",deviceName)
                    .addHeader("X-Gkid-flavor",NetworkApi.getInstance().flavor+"")
                    .url("https://app.example/api/ext/client_log")
                    .post(body)
                    .build();

            // Reads the body before checking success so it can be logged either way.
            Response response = client.newCall(request).execute();
            String responseBody = response.body().string();
            // In non-eng builds the rows sent are deleted once the server took them; a failed send
            // keeps them for the next round. Eng builds keep them.
            if (response.isSuccessful()) {
                if (!AppHelper.isEng()) {
                    ManagerFactory.getInstance().getNetRequestManager(AppHelper.getInstance()).delete(netRequests);
                }
            }
            LogUtil.d(TAG, "client_log: " + response.isSuccessful() + ", response: " + responseBody);
        } catch (Exception e) {
            LogUtil.e(TAG, "client_log: ", e);
        }
    }

    /**
     * Zipping happens synchronously on the caller's thread. Only the upload is deferred into the
     * returned Observable, so errors from UploadUtil reach the subscriber and are not caught by
     * this try.
     */
    public static Observable<Boolean> uploadLog() {
        FileInputStream inputStream = null;
        ZipOutputStream outputStream = null;
        try {
            LogUtil.d(TAG, "log zipping");
            File logFile = new File(AppHelper.getInstance().getExternalCacheDir(), "logcat.log");
            // Files under 10 * 1024 = 10240 bytes, including a missing file whose length is 0, are
            // not sent.
            if (logFile.length() < 10 * 1024)
                return Observable.just(false);
            File zipFile = new File(AppHelper.getInstance().getExternalCacheDir(), "log.zip");
            inputStream = new FileInputStream(logFile);
            outputStream = new ZipOutputStream(new FileOutputStream(zipFile));
            LogUtil.d(TAG, "input length: " + logFile.length());
            outputStream.setComment("test");
            // The archive holds one entry named after the log file, "logcat.log".
            outputStream.putNextEntry(new ZipEntry(logFile.getName()));
            byte[] buffer = new byte[4096];
            int buffReadCount;
            int sumBytesRead = 0;
            // Copies in 4096-byte chunks. sumBytesRead is used only for the log line.
            while ((buffReadCount = inputStream.read(buffer)) != -1){
                outputStream.write(buffer, 0, buffReadCount);
                sumBytesRead += buffReadCount;
            }
            LogUtil.d(TAG, "bytes ziped: " + sumBytesRead);

            outputStream.closeEntry();
            inputStream.close();

            // finish writes the zip's central directory. The file is complete only after it and
            // close, which must come before the upload reads it.
            outputStream.finish();
            outputStream.flush();
            outputStream.close();
            LogUtil.d(TAG, "log zipped, size: " + zipFile.length());
            // Whatever value the upload emits, the log and zip are deleted and XLog is
            // reinitialised, and true is emitted.
            return new UploadUtil().uploadLog(zipFile.getAbsolutePath()).flatMap(r -> {
                LogUtil.d(TAG, "upload log:" + r);
                logFile.delete();
                zipFile.delete();
                LogUtil.openLog2(AppHelper.getInstance());
                LogUtil.d(TAG, "log deleted");
                return Observable.just(true);
            });
        } catch (Exception ex) {
            // Closes whichever streams were opened, ignoring close errors, and reports false.
            LogUtil.d(TAG, "" + ex.getMessage());
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
            }
            return Observable.just(false);
        }
    }
}
