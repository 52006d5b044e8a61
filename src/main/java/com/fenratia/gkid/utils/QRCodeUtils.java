/*
 * Renders a text string as a QR code into an Android ARGB_8888 bitmap. Hints are built from the
 * optional string settings, QRCodeWriter encodes the content into a BitMatrix of the requested
 * size, and each module becomes one of two caller-supplied colors. Null is returned for empty
 * content, a negative size or a WriterException.
 */
package com.fenratia.gkid.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeUtils {

    private static final String TAG = "QRCodeUtils";

    public static Bitmap createQRCodeBitmap(String content, int width, int height,
            String character_set, String error_correction, String margin, int color_black, int color_white) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // Only negative sizes are rejected here; zero passes through.
        if (width < 0 || height < 0) {
            return null;
        }
        try {
            // Each option left null or empty is omitted, so the encoder's default applies.
            Hashtable<EncodeHintType, String> hints = new Hashtable();
            if (!TextUtils.isEmpty(character_set)) {
                hints.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            if (!TextUtils.isEmpty(error_correction)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }

            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major packing: with width 200, the module at x 5, y 2 lands at index
                    // 405.
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = color_black;
                    } else {
                        pixels[y * width + x] = color_white;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Stride equals width because the pixel array is packed row by row.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            // Only WriterException is caught; other exceptions propagate.
            LogUtil.e(TAG, e);
        }
        return null;
    }
}
