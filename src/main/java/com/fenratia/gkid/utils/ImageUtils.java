package com.fenratia.gkid.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Pair;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for sharing to WeChat, saving to the album and shrinking photos before upload.
 */
public class ImageUtils {

    /** Width of a share thumbnail; its height keeps the image's proportions. */
    private static final int THUMB_WIDTH = 150;

    /**
     * JPEG bytes of the bitmap (quality 80, small enough for a WeChat thumbnail). With needRecycle
     * the bitmap is recycled afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
        if (needRecycle) {
            bitmap.recycle();
        }
        return output.toByteArray();
    }

    public static Bitmap bytesToBmp(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * first is the decoded image, second its share thumbnail.
     */
    public static Pair<Bitmap, Bitmap> bytesToBmpAndThumb(byte[] bytes) {
        Bitmap bitmap = bytesToBmp(bytes);
        int thumbHeight = Math.max(1, bitmap.getHeight() * THUMB_WIDTH / bitmap.getWidth());
        return new Pair<>(bitmap, Bitmap.createScaledBitmap(bitmap, THUMB_WIDTH, thumbHeight, true));
    }

    public static Bitmap base64ToBitmap(String base64Data) {
        return bytesToBmp(Base64.decode(base64Data, Base64.DEFAULT));
    }

    /**
     * Draws the view as it is laid out, scaled by scale (1 gives its own size in pixels).
     */
    public static Bitmap view2bitmap(View view, float scale) {
        Bitmap bitmap = Bitmap.createBitmap((int) (view.getWidth() * scale), (int) (view.getHeight() * scale),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Adds the bitmap to the phone's photo album under the given name.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String name) {
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, name);
    }

    /**
     * Decodes the file at a reduced size: the sample size is the largest power of 2 that keeps both
     * sides at least reqWidth x reqHeight.
     */
    public static Bitmap getSmallBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The clockwise rotation, in degrees, that the photo's EXIF orientation asks for; 0 when there
     * is none or it can't be read.
     */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
