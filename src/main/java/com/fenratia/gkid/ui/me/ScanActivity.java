/*
 * Runs a camera QR scanner that accepts only picture-book links and opens the matching book page.
 * The camera and scanning start in onStart and stop in onStop, and the scanner view is destroyed
 * before the Activity. Each decoded result reaches onScanQRCodeSuccess, which restarts scanning on
 * a wrong link or a missing pid and vibrates on a usable one. It then either shows a no-network
 * alert that restarts scanning when dismissed, or closes this screen and launches
 * PictureLoadActivity with the pid.
 */
package com.fenratia.gkid.ui.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.fenratia.gkid.utils.JsonUtils;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.clazz.PictureBooks;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.picture.load.PictureLoadActivity;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.NetworkUtils;
import com.fenratia.gkid.utils.NoDoubleClickListener;
import com.fenratia.gkid.utils.StatusBarUtil;

public class ScanActivity extends BaseActivity  implements QRCodeView.Delegate {

    private static final String TAG = "ScanActivity";

    public static final int DEFAULT_VALUE = 0;

    private ZXingView mZXingView;

    private ImageView iv_back;

    public static void launch(Activity activity) {
        JsonUtils.startActivity(activity, ScanActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan;
    }

    /**
     * Buzzes for 200 ms to confirm that a usable code was read.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }


    /**
     * Replaces the base status-bar styling with transparent status and navigation bars.
     */
    @Override
    public void setLightStatusBar() {
        StatusBarUtil.from(this).setTransparentStatusbar(true).setTransparentNavigationbar(true).process();
    }

    @Override
    public void setListeners() {
        iv_back.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void findViews() {
        super.findViews();
        iv_back = findViewById(R.id.iv_back);
        mZXingView = findViewById(R.id.zxingview);
        // Registers this Activity to receive decode results and camera errors from the scanner
        // view.
        mZXingView.setDelegate(this);
    }

    /**
     * Returns the named query parameter, or null if it is absent or parsing throws. For example, a
     * result ending in pbook.html?pid=42 gives 42 for the key pid.
     */
    public String getDataFromUrl(String url, String key) {
        String data = "";
        try {
            Uri uri = Uri.parse(url);
            data = uri.getQueryParameter(key);
            return data;
        } catch (Exception e) {
            LogUtil.e(TAG, e);
            return null;
        }
    }


    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onDestroy() {
        mZXingView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        LogUtil.e(TAG, "打开相机出错");
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        LogUtil.i(TAG, "result:" + result);

        // Each rejection calls startSpot again so the scanner keeps looking for the next code.
        if (TextUtils.isEmpty(result) || !result.contains("/app/page/pbook.html")) {
            mZXingView.startSpot();
            return;
        }

        String value = getDataFromUrl(result, "pid");
        if (TextUtils.isEmpty(value)) {
            mZXingView.startSpot();
            return;
        }

        vibrate();

        // Without a network the screen stays open, and dismissing the alert in any way restarts
        // scanning.
        if (!NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {
            new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setMessage("请求失败，请检查网络")
                    .setPositiveButton("确定", (dialog, which) -> dialog.dismiss())
                    .setOnDismissListener(dialog -> mZXingView.startSpot())
                    .show();

            return;
        }

        // finish only schedules this screen to close, so launching from it afterwards still works,
        // and back does not return to the scanner.
        finish();

        // The book page takes a book; the link names only its id, and the page loads the rest.
        PictureBooks.PictureBooksBean book = new PictureBooks.PictureBooksBean();
        book.setId(value);
        PictureLoadActivity.launch(ScanActivity.this, book);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Camera and scanning start on every onStart, which pairs with stopCamera in onStop.
        mZXingView.startCamera();
        mZXingView.startSpotAndShowRect();
    }

    @Override
    public void onStop() {
        mZXingView.stopCamera();
        super.onStop();
    }
}
