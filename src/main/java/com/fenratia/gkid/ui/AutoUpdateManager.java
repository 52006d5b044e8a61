/*
 * Checks for app updates once the device reaches Wi-Fi, then either blocks the user with a
 * non-cancelable update dialog or offers to install a downloaded package. check() waits for the
 * first Wi-Fi signal, then handles each config the config stream emits afterwards on the main
 * thread. A required upgrade shows forceUpdate's dialog, whose image opens a web page. A suggested
 * upgrade reuses a cached package whose MD5 matches the config, or else downloads a new one. The
 * download callback hops back to the main thread before suggestInstall shows its dialog, and
 * install hands the file to the system installer through a FileProvider content URI.
 */
package com.fenratia.gkid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.user.Config;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.DownloadUtil;
import com.fenratia.gkid.utils.LogManager;
import com.fenratia.gkid.utils.NetworkChangeReceiver;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class AutoUpdateManager implements DownloadUtil.DownloadListener {
    private static String TAG = "AutoUpdateManager";
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static AutoUpdateManager instance = null;

    /**
     * Application context, used for the external cache directory, the package manager and starting
     * the installer; unlike an activity it lives as long as the process.
     */
    private Context ctx = App.getInstance();

    /**
     * Latest config delivered to check(); it is written only in that subscriber.
     */
    private Config config = null;

    /**
     * Creation happens under the class lock, so two threads calling at once still end up sharing
     * one instance.
     */
    public static AutoUpdateManager getInstance() {
        synchronized (AutoUpdateManager.class) {
            if (instance == null) {
                instance = new AutoUpdateManager();
            }
        }

        return instance;
    }

    /**
     * Streams the file in 1024-byte chunks into an MD5 digest and returns it as 32 lowercase hex
     * characters. Returns null when the path is not a regular file, or when opening or reading
     * throws.
     */
    private static String getFileMD5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bytesToHexString(digest.digest());
    }

    /**
     * Renders each byte as two lowercase hex digits; null or empty input gives null.
     */
    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF maps a negative byte into 0 to 255, so byte -1 becomes "ff" rather
            // than the sign-extended "ffffffff".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Single-digit values get a leading zero: byte 0x0a gives "a" from toHexString and is
            // written as "0a", so every byte stays two characters wide.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Each call adds its own subscription to the network and config streams.
     */
    public void check() {
        // Only the first Wi-Fi signal passes, then the chain switches to the config stream. That
        // stream is observed on the main thread so the subscriber can build dialogs directly.
        NetworkChangeReceiver.networkSignal
                .filter(value -> value == NetworkChangeReceiver.NET_WIFI)
                .take(1)
                .flatMap(value -> Config.configSignal.observeOn(AndroidSchedulers.mainThread()))
            .subscribe(config -> {
                Log.d(TAG, new Gson().toJson(config));
                this.config = config;
                // A required upgrade takes priority. The suggested branch runs only when
                // need_to_upgrade is false, and when neither flag is set nothing happens.
                if (config.isNeed_to_upgrade()) {
                    forceUpdate();
                } else if (config.isSuggest_upgrade()) {
                    // The download below writes to the same directory and file name, so this check
                    // inspects whatever an earlier download left there.
                    File name = new File(ctx.getExternalCacheDir().getAbsolutePath(), "LearnApp.apk");
                    if (name.exists()) {
                        String md5 = getFileMD5(name);
                        Log.d(TAG, md5);
                        // The expected hash comes from the config's addition map under "md5". A
                        // null local hash, from an unreadable file, never matches under
                        // equalsIgnoreCase, so the package is fetched again.
                        String remoteMd5 = (String)config.getAddition().get("md5");
                        if (remoteMd5 != null && remoteMd5.equalsIgnoreCase(md5)) {
                            Log.d(TAG, "already download, md5 match");
                            suggestInstall(name);
                            // Skips the download when the cached file already matches.
                            return;
                        }
                    }
                    Log.d(TAG, "begin download");
                    // Results come back through this object's DownloadListener callbacks below.
                    new DownloadUtil().download(config.getLink(), ctx.getExternalCacheDir().getAbsolutePath(), "LearnApp.apk", this);
                }
            }, e -> {
                LogManager.e(TAG, "networkSignal " + e.toString());
            });
    }

    /**
     * Shows a non-cancelable dialog on the top activity, and the code here wires only the image,
     * which opens the download page. Nothing is shown when no activity is on top.
     */
    public void forceUpdate() {
        Activity activity = App.getInstance().topActivity;
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.dialog_bottom_full);
        Log.d(TAG, "try force update");
        View view = View.inflate(activity, R.layout.dialog_force_update, null);
        builder.setView(view);
        builder.setCancelable(false);

        ImageView image = view.findViewById(R.id.image);

        AlertDialog alertDialog = builder.create();
        image.setOnClickListener(v -> {
            jumpToDownload();
        });
        // The size is applied after show(), once the window exists: 293 by 230 dp, converted to
        // pixels for this activity.
        alertDialog.show();

        WindowManager.LayoutParams lay = alertDialog.getWindow().getAttributes();
        lay.width = DisplayUtil.dp2px(activity, 293);
        lay.height = DisplayUtil.dp2px(activity, 230);
        alertDialog.getWindow().setAttributes(lay);
    }

    /**
     * Opens the download page and prefers the stock browser component. When that component does
     * not resolve, it is cleared so the system picks any app that handles VIEW for the URL. Any
     * exception, including a null top activity, is caught and printed.
     */
    public void jumpToDownload() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse("https://www.learnapp.example");
            intent.setData(content_url);
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            if (intent.resolveActivity(ctx.getPackageManager()) == null) {
                intent.setComponent(null);
            }
            App.getInstance().topActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Progress is ignored.
     */
    @Override
    public void onDownloading(String s, int i) {

    }

    /**
     * The callback may arrive off the main thread, so building the dialog is posted to the main
     * looper.
     */
    @Override
    public void onDownloadSuccess(String url, File file) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                suggestInstall(file);
            }
        });
    }

    /**
     * The failure is only logged; the next config emission reaches check()'s subscriber and starts
     * a new download.
     */
    @Override
    public void onDownloadFailed(String s, Exception e) {
        Log.d(TAG, "download fail 2");
    }

    /**
     * The dialog closes only through its cancel text. The update text launches the installer but
     * leaves the dialog open.
     */
    private void suggestInstall(File file) {
        Activity activity = App.getInstance().topActivity;
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.dialog_bottom_full);
        Log.d(TAG, "try suggest update");
        View view = View.inflate(activity, R.layout.dialog_recomment_update, null);
        builder.setView(view);
        builder.setCancelable(false);

        TextView cancel = view.findViewById(R.id.tv_cancel);
        TextView update = view.findViewById(R.id.tv_update);

        AlertDialog alertDialog = builder.create();
        update.setOnClickListener(v -> {
            install(file);
        });
        cancel.setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        alertDialog.show();
    }

    private void install(File file) {
        try {
            // This URI serves only the null check. The one actually sent is the FileProvider
            // content URI under the package name plus ".provider", and getUriForFile throws for a
            // file outside that provider's configured paths, which the catch below logs.
            Uri uri = Uri.fromFile(file);
            if (uri != null) {
                Intent intent = new Intent("android.intent.action.VIEW");
                // NEW_TASK is needed because the installer is started from the application
                // context, not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Set intent's file and type properties
                uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // Grant temporary read permission to the content URI
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ctx.startActivity(intent);
                Log.d(TAG, "download success, begin install");
            } else {
                Log.d(TAG, "download fail 1");
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }
}
