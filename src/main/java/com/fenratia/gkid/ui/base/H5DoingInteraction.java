/*
 * Parses a JSON command from a web page and carries it out natively, either saving a base64 image
 * to shared storage or sharing it to WeChat. parse keeps the message only when action is do,
 * ignoring case. action then dispatches on Android_method, and both handlers read the image from
 * the loose Android_param map. Errors in parse and action are logged rather than thrown, so a bad
 * message never reaches the caller as an exception.
 */
package com.fenratia.gkid.ui.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.widget.Toast;

import com.fenratia.gkid.utils.JsonUtils;

import com.fenratia.gkid.App;
import com.fenratia.gkid.utils.ImageUtils;
import com.fenratia.gkid.utils.LogUtil;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class H5DoingInteraction {

    private static final String TAG = "H5DoingInteraction";
    //{"action":"do","Android_method":"saveImage","Android_param":{"image”:"base64文本"}}
    private String action;
    private String Android_method;
    /**
     * Kept as a raw map because the methods read different keys: image for both handlers, and
     * scene for share.
     */
    private Map<String, Object> Android_param;

    /**
     * Unknown methods are ignored. A null method makes the string switch throw, and that is caught
     * and logged here, like any failure in the handlers.
     */
    public void action(final Context context) {
        try {
            String method = getAndroid_method();
            LogUtil.d(TAG, "method");
            switch (method) {
                case "saveImage":
                    saveImage(context);
                    break;
                case "share":
                    share(context);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    public static H5DoingInteraction parse(String response) {
        LogUtil.d(TAG, response);
        try {
            H5DoingInteraction h5DoingInteraction = new Gson().fromJson(response, H5DoingInteraction.class);
            // Same gate as the config parser, but for do. A null result or missing action throws
            // and is caught, giving null.
            if (h5DoingInteraction.action.equalsIgnoreCase("do")) {
                return h5DoingInteraction;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        return null;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAndroid_method() {
        return Android_method;
    }

    public void setAndroid_method(String android_method) {
        Android_method = android_method;
    }

    /**
     * Sends the image to WeChat through the app-wide API. When WeChat is not installed, it only
     * shows a toast.
     */
    public void share(final Context context) {
        if (!App.getInstance().getIwxapi().isWXAppInstalled()) {
            Toast.makeText(context, "手机不支持微信分享", Toast.LENGTH_SHORT).show();
            return;
        }

        String base64Data = String.valueOf(getAndroid_param().get("image"));
        // Drops everything up to and including the first comma, such as a data URI header, e.g.
        // abc,XYZ becomes XYZ. With no comma, indexOf gives -1, so the start is 0 and the whole
        // string is kept.
        base64Data = base64Data.substring(base64Data.indexOf(",") + 1);
        Bitmap bitmap = ImageUtils.base64ToBitmap(base64Data);

        WXImageObject localImageObject = new WXImageObject(bitmap);// 设置要分享的图片
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = localImageObject;// 为WXMediaMessage添加图片对象
        // The 150 by 222 thumbnail must be made before the full bitmap is recycled, because a
        // recycled bitmap cannot be scaled.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 222, true); // 缩略图
        bitmap.recycle();
        message.thumbData = ImageUtils.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = JsonUtils.newBuilder("img").append(System.currentTimeMillis()).toString();
        req.message = message;
        // Only a scene equal to timeline, ignoring case, targets the timeline. A missing key
        // becomes the text null, so it falls back to the chat session.
        req.scene = "timeline".equalsIgnoreCase(String.valueOf(getAndroid_param().get("scene"))) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;// 标记为发送到朋友圈或者用户消息
        App.getInstance().getIwxapi().sendReq(req);
    }

    public Map<String, Object> getAndroid_param() {
        return Android_param;
    }

    public void setAndroid_param(Map<String, Object> android_param) {
        Android_param = android_param;
    }

    /**
     * Decodes the image, writes it as a new PNG file in a Gkid folder on external storage, then
     * asks the media scanner to index it.
     */
    public void saveImage(Context context) {
        LogUtil.i(TAG, "saveImage()");

        String base64Data = String.valueOf(getAndroid_param().get("image"));
        base64Data = base64Data.substring(base64Data.indexOf(",") + 1);

        File appDir = new File(Environment.getExternalStorageDirectory(), "Gkid");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The name comes from the current millisecond, so a clash only happens within one
        // millisecond, and the delete below then replaces the earlier file.
        String fileName = System.currentTimeMillis() + ".png";
        OutputStream fos = null;
        try {
            File file = new File(appDir, fileName);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            // A malformed base64 string throws IllegalArgumentException here. The IOException
            // catch does not cover it, so it reaches the handler in action.
            byte[] bitmapArray = Base64.decode(base64Data, Base64.DEFAULT);
            for (int i = 0; i < bitmapArray.length; ++i) {
                if (bitmapArray[i] < 0) {
                    bitmapArray[i] += 256;
                }
            }
            fos = new FileOutputStream(file);
            fos.write(bitmapArray);
            fos.flush();
            // 通知图库更新
            App.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            LogUtil.e(TAG, "saveImage()", e);
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
