// Stand-in for BGAQRCode's QRCodeView (cn.bingoogolapple:bga-qrcode-core), which no registry serves. There is
// no camera and no decoder here: a run hands over the text a scan would have read with onScanResult.
package cn.bingoogolapple.qrcode.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

public abstract class QRCodeView extends FrameLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private Delegate delegate;
    private boolean cameraOpen;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Opening the camera fails, as on a phone, when the app may not use it. */
    public void startCamera() {
        if (cameraOpen) {
            return;
        }
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        cameraOpen = true;
    }

    public void stopCamera() {
        spotting = false;
        cameraOpen = false;
    }

    /** Looks for codes, opening the camera if it is closed. */
    public void startSpot() {
        startCamera();
        spotting = cameraOpen;
    }

    /** There is no preview to frame, so this is startSpot. */
    public void startSpotAndShowRect() {
        startSpot();
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /**
     * What the camera would hand over on reading a code: while spotting, the text goes to the
     * delegate and spotting stops until startSpot is called again. Returns whether it was taken.
     */
    public boolean onScanResult(String result) {
        if (!spotting || delegate == null) {
            return false;
        }
        spotting = false;
        delegate.onScanQRCodeSuccess(result);
        return true;
    }

    public boolean isSpotting() {
        return spotting;
    }
}
