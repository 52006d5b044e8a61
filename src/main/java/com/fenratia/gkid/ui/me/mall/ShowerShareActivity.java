/*
 * Lets a user share a poster image to a WeChat chat or to Moments, for the play record whose uuid
 * came in the launch intent. The web page hands over the poster as a data URI through
 * onH5Interaction. loadPoster then decodes it on an IO thread, caches it to a file, and builds a
 * full bitmap and a thumbnail. The two share buttons send these bitmaps through the app's WeChat
 * API and then call postShowerShared to report the share. If the bitmaps are missing when a button
 * is tapped, the poster is rebuilt and the share continues once it is ready. Across recreation
 * only uuid and the cache-file path are saved; the bitmaps are rebuilt from that file.
 */
package com.fenratia.gkid.ui.me.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.fenratia.gkid.utils.JsonUtils;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.audio.HeadsetPlugReceiver;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.ShowerSharedReq;
import com.fenratia.gkid.ui.base.H5DoingInteraction;
import com.fenratia.gkid.ui.base.WebActivity;
import com.fenratia.gkid.utils.EncriptUtils;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.FileUtils;
import com.fenratia.gkid.utils.ImageUtils;
import com.fenratia.gkid.utils.LogUtil;
import com.jakewharton.rxbinding3.view.RxView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * 分享海报于微信
 */
public class ShowerShareActivity extends WebActivity {
    private static final String TAG = "ShowerShareActivity";
    /**
     * Scene codes used by loadPoster: 0 only prepares the poster, 1 then shares to a chat, and 2
     * then shares to Moments.
     */
    public static final int SCENE_NONE = 0;
    private Bitmap bitmap; // 大图
    private Bitmap thumbBitmap; // thumb图
    /**
     * Decoded poster bytes. They stay set between loadPoster calls, so later rebuilds reuse them
     * before reading the cache file.
     */
    private byte[] posterBytes;
    /**
     * Path of the cached poster in the "sharePoster" cache directory. It is saved in
     * onSaveInstanceState so the poster can be rebuilt after recreation.
     */
    private String posterCacheFile;
    private LinearLayout ll_wechat;
    private LinearLayout ll_moments;
    private String uuid;

    /**
     * With a type, builds a transaction id from the type followed by the current time in
     * milliseconds, for example "img" plus the millis; without one, it is the millis alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : JsonUtils.builderOf(type).append(System.currentTimeMillis()).toString();
    }

    /**
     * 获取图片bytes
     *
     * @param imageUrl imageUrl
     * @return Observable
     */
    private Observable<byte[]> getBitmapBytes(String imageUrl) {
        // An empty URL ends at once as an error rather than issuing a request.
        if (TextUtils.isEmpty(imageUrl)) {
            return Observable.error(new RuntimeException("Image is empty"));
        }
        // For a data URI, only the text after the first comma is Base64-decoded. For example,
        // "data:image/png;base64,AAAA" decodes "AAAA".
        if (imageUrl.startsWith("data:")) {
            return Observable.just(Base64.decode(imageUrl.substring(imageUrl.indexOf(",") + 1), Base64.DEFAULT)).subscribeOn(Schedulers.io());
        }
        // Any other URL is downloaded through NetworkApi, and the response body is read as bytes.
        return NetworkApi.getInstance().getFile(imageUrl)
                .map(ResponseBody::bytes);
    }

    /**
     * 启动
     *
     * @param context context
     * @param url     url
     * @param title   title
     * @param uuid    uuid
     */
    public static void launch(Context context, String url, @Nullable String title, String uuid) {
        HeadsetPlugReceiver.setSpeaker(context);
        // Of these extras, this class reads back only "uuid" (in initData).
        Intent intent = new Intent(context, ShowerShareActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("uuid", uuid);
        intent.putExtra("isBaseWebActivity", true);
        context.startActivity(intent);
    }

    /**
     * 通知后台 生成海报后通知后台
     */
    private void postShowerShared() {
        // A failed report is only logged, so it neither blocks nor repeats the share. A reported
        // share is announced with ShowerSharedEvent, so the star count and the history reload.
        ShowerSharedReq req = new ShowerSharedReq();
        // The play id sent to the server is the uuid taken from the launch intent or from the
        // restored state.
        req.setPlay_id(uuid);
        addDisposable(NetworkApi.getInstance().postShowerShared(req)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                            LogUtil.i(TAG, "postShowerShared success");
                            EventBus.getDefault().post(new ShowerSharedEvent());
                        },
                        throwable -> LogUtil.e(TAG, "postShowerShared: " + throwable)));
    }

    /**
     * 分享朋友圈
     */
    private void shareMoments(boolean isRetry) {
        LogUtil.i(TAG, "shareMoments()");
        addClick(EventTrackHelper.EventId.StarGamePosterShareToGroupClick.name());
        // Without WeChat installed, the user gets a toast and nothing is reported.
        if (!App.getInstance().getIwxapi().isWXAppInstalled()) {
            Toast.makeText(this, "手机不支持微信分享", Toast.LENGTH_SHORT).show();
            return;
        }
        // The bitmaps are absent until loadPoster finishes, or after recycling. On a button tap
        // (isRetry true), loadPoster(null, 2) rebuilds them from posterBytes or the cache file and
        // then calls shareMoments(false). The false stops a second failure from reloading again.
        if (bitmap == null
                || thumbBitmap == null
                || bitmap.isRecycled()
                || thumbBitmap.isRecycled()) {
            LogUtil.e(TAG, "shareMoments: bitmap == null || thumbBitmap == null || bitmap.isRecycled() || thumbBitmap.isRecycled()");
            if (isRetry) {
                this.loadPoster(null, 2);
            }
            return;
        }
        // The full poster is the shared image, and the thumbnail is converted to bytes for
        // thumbData.
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        byte[] imageBytes = ImageUtils.bmpToByteArray(thumbBitmap, true);
        msg.thumbData = imageBytes;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // WXSceneTimeline posts to Moments.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        App.getInstance().getIwxapi().sendReq(req);
        // The share is reported right after sendReq, without waiting for any result from WeChat.
        postShowerShared();
    }

    /**
     * 分享聊天界面
     */
    private void shareWechat(boolean isRetry) {
        LogUtil.i(TAG, "shareWechat()");
        addClick(EventTrackHelper.EventId.StarGamePosterShareToPersonClick.name());
        if (!App.getInstance().getIwxapi().isWXAppInstalled()) {
            Toast.makeText(this, "手机不支持微信分享", Toast.LENGTH_SHORT).show();
            return;
        }
        // Same recovery as in shareMoments, but it retries with scene 1 so the reload ends in
        // shareWechat(false).
        if (bitmap == null
                || thumbBitmap == null
                || bitmap.isRecycled()
                || thumbBitmap.isRecycled()) {
            LogUtil.e(TAG, "shareWechat: bitmap == null || thumbBitmap == null || bitmap.isRecycled() || thumbBitmap.isRecycled()");
            if (isRetry) {
                this.loadPoster(null, 1);
            }
            return;
        }
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        byte[] imageBytes = ImageUtils.bmpToByteArray(thumbBitmap, true);
        msg.thumbData = imageBytes;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // WXSceneSession sends to a chat.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        App.getInstance().getIwxapi().sendReq(req);
        postShowerShared();
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // After recreation, the poster is rebuilt from the cached file with SCENE_NONE, so bitmaps
        // are ready again but nothing is shared automatically.
        if (savedInstanceState != null) {
            uuid = savedInstanceState.getString("uuid");
            posterCacheFile = savedInstanceState.getString("posterCacheFile");
            loadPoster(null, SCENE_NONE);
        } else if (getIntent() != null) {
            uuid = getIntent().getStringExtra("uuid");
        }
    }

    @Override
    public void setListeners() {
        super.setListeners();
        // throttleFirst keeps only the first tap in each second, so double taps do not send twice.
        // Both buttons pass true, so a poster that is not yet ready is reloaded.
        addDisposable(
                RxView.clicks(ll_wechat).throttleFirst(1, TimeUnit.SECONDS).subscribe(unit -> shareWechat(true))
        );
        addDisposable(
                RxView.clicks(ll_moments).throttleFirst(1, TimeUnit.SECONDS).subscribe(unit -> shareMoments(true))
        );
    }

    @Override
    public void findViews() {
        super.findViews();
        ll_wechat = findViewById(R.id.ll_wechat);
        ll_moments = findViewById(R.id.ll_moments);
    }

    @Override
    public void onH5Interaction(H5DoingInteraction interaction) {
        // The page is expected to put the poster under "image" in android_param. A missing map or
        // a value of the wrong type throws, and the exception is only logged.
        try {
            // 更新poster
            loadPoster((String) interaction.getAndroid_param().get("image"), SCENE_NONE);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    public void loadPoster(String imageUrl, int shareScene) {
        // The map step runs on an IO thread, and the results are assigned on the main thread,
        // where the share methods read them.
        addDisposable(Observable.just(ShowerShareActivity.this)
                // 生成bitmap
                .map(activity -> {
                    // 保存分享海报到本地
                    if (!TextUtils.isEmpty(imageUrl)
                            && imageUrl.startsWith("data:")) {
                        // A new data URI replaces posterBytes and empties the cache directory, so
                        // only the latest poster file is kept. The file is named by the MD5 of the
                        // Base64 payload.
                        String imageParam = imageUrl.substring(imageUrl.indexOf(",") + 1);
                        posterBytes = Base64.decode(imageParam, Base64.DEFAULT);
                        // 删除缓存
                        FileUtils.clearDirectory(FileUtils.getCachePath(getApplicationContext(), "sharePoster"));
                        posterCacheFile = FileUtils.getCachePath(getApplicationContext(), "sharePoster", EncriptUtils.md5Encode(imageParam));
                        FileUtils.writeFile(posterCacheFile, posterBytes, false);
                    }
                    // 使用缓存的posterBytes
                    if (posterBytes == null && !TextUtils.isEmpty(posterCacheFile)) {
                        posterBytes = FileUtils.readFile(posterCacheFile);
                    }
                    // If neither bytes nor a cache path exist, posterBytes is null here. The
                    // exception goes to the error handler, which logs it and shares nothing.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(posterBytes, 0, posterBytes.length);
                    // The thumbnail is always scaled to 150×222, whatever the poster's shape.
                    Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 150, 222, true);
                    return new Pair<>(bitmap, thumbBitmap);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        pair -> {
                            bitmap = pair.first;
                            thumbBitmap = pair.second;
                            // 没有获取完海报不要分享，消息丢失
                            // 如果需要分享的话
                            if (shareScene == 1) {
                                shareWechat(false);
                            } else if (shareScene == 2) {
                                shareMoments(false);
                            }
                        },
                        throwable -> LogUtil.e(TAG, "loadPoster: " + throwable)));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the two strings are saved; initData rebuilds the bitmaps from posterCacheFile.
        if (uuid != null) {
            outState.putString("uuid", uuid);
        }
        if (posterCacheFile != null) {
            outState.putString("posterCacheFile", posterCacheFile);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_shower_share;
    }

}
