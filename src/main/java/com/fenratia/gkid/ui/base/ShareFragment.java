/*
 * Shows a bottom dialog that previews an image or offers to share image or webpage content to
 * WeChat chat or Moments, and to save the image to the gallery. The AndroidParam given to
 * newInstance drives it: onViewCreated calls initView, which picks the visible buttons by share
 * type and, for images, loads a preview through showImage. Button clicks, throttled to one per
 * second, lead to shareWechat, shareMoments or a permission dialog that ends in saveImage.
 * Preview, share and save each fetch the image again through getBitmapBytes, which decodes a data:
 * URI or downloads a URL, and every subscription is passed to addDisposable. Closing goes through
 * dismissWithAnim, which plays out_anim before calling dismiss.
 */
package com.fenratia.gkid.ui.base;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.utils.ImageUtils;
import com.fenratia.gkid.utils.LogUtil;
import com.jakewharton.rxbinding3.view.RxView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import okhttp3.ResponseBody;

public class ShareFragment extends BaseDialogFragment {

    private static final String TAG = "ShareFragment";

    /**
     * Share type 0 shows the image with all buttons; the webpage type is written as the literal 1
     * in initView, shareWechat and shareMoments, and any other value hides every option.
     */
    public static final int SHARE_TYPE_IMAGE = 0;

    private ConstraintLayout cl_background;
    private ConstraintLayout cl_content;
    private ImageView iv_close;
    private ImageView iv_img;
    private LinearLayout ll_wechat;
    private LinearLayout ll_moments;
    private LinearLayout ll_download;

    /**
     * Read by initView once the view exists; when it is null every button and the image are
     * hidden, so the share and save paths, which dereference it, can only be reached when it is
     * set.
     */
    private H5ConfigInteraction.AndroidParam androidParam;

    /**
     * in_anim plays on the content in findViews, in_anim_300 plays on the preview once its bytes
     * arrive, and out_anim is shared by the preview and the content on dismissal.
     */
    private Animation in_anim;
    private Animation in_anim_300;
    private Animation out_anim;

    /**
     * Hands the parameter to setAndroidParam on a new instance; it is kept in a field, not in the
     * arguments Bundle.
     */
    public static ShareFragment newInstance(H5ConfigInteraction.AndroidParam androidParam) {
        ShareFragment shareFragment = new ShareFragment();
        shareFragment.setAndroidParam(androidParam);
        return shareFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_share;
    }

    @Override
    public void findViews(View view) {
        cl_background = view.findViewById(R.id.cl_background);
        cl_content = view.findViewById(R.id.cl_content);
        iv_close = view.findViewById(R.id.iv_close);
        iv_img = view.findViewById(R.id.iv_img);
        ll_wechat = view.findViewById(R.id.ll_wechat);
        ll_moments = view.findViewById(R.id.ll_moments);
        ll_download = view.findViewById(R.id.ll_download);

        cl_content.startAnimation(in_anim);
    }

    @Override
    public void setListeners() {
        // throttleFirst lets through only the first click in each one-second window, so a double
        // tap cannot start two dismissals, shares or dialogs.
        addDisposable(RxView.clicks(iv_close)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Unit>() {
                    @Override
                    public void accept(Unit unit) throws Exception {
                        dismissWithAnim();
                    }
                })
        );
        // A tap on the background layer closes the dialog the same way as the close icon.
        addDisposable(RxView.clicks(cl_background)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Unit>() {
                    @Override
                    public void accept(Unit unit) throws Exception {

                        dismissWithAnim();
                    }
                })
        );

        addDisposable(RxView.clicks(ll_wechat)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> shareWechat())
        );
        addDisposable(RxView.clicks(ll_moments)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> shareMoments())
        );
        // Saving never starts directly: each tap first shows the permission dialog, even when the
        // permission is already held.
        addDisposable(RxView.clicks(ll_download)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> {
                    createAlertDialog();
                })
        );
    }

    /**
     * The close icon, the background and the back key all come here; the listener's onAnimationEnd
     * calls dismiss, so the dialog closes after the animation rather than at once.
     */
    public void dismissWithAnim() {
        iv_img.startAnimation(out_anim);
        out_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        cl_content.startAnimation(out_anim);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The animations are loaded here because findViews and initView start them later in the
        // lifecycle.
        setStyle(STYLE_NO_FRAME, R.style.DialogFragmentStyle);
        in_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in);
        in_anim_300 = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_in_300);
        out_anim = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_out);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clearing FLAG_DIM_BEHIND stops the dialog window from darkening what lies behind it.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the down event of the back key starts the animated dismissal and is
                // consumed; the matching up event and every other key return false and go to the
                // dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        dismissWithAnim();
                        return true;
                    }
                }
                return false;
            }
        });
        // initView reads the view fields and androidParam, so it can only run after findViews has
        // filled them.
        initView();
    }

    /**
     * Only the positive button goes on to the permission request; the negative one just closes
     * this dialog.
     */
    private void createAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("权限申请");
        builder.setMessage("保存图片需要访问相册，是否去授权");
        builder.setPositiveButton("去授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestStorageFromDialog(ShareFragment.this);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Static bridge used by the dialog's positive button; it calls requestStoragePermission on the
     * fragment it is given.
     */
    public static void requestStorageFromDialog(ShareFragment shareFragment) {
        shareFragment.requestStoragePermission();
    }

    /**
     * Empty input gives an error, not an empty array. For "data:" URIs only the text after the
     * first comma is Base64-decoded; with no comma, indexOf gives -1, so the whole string from
     * index 0 is decoded. That decode runs on subscription, on the io scheduler, so a malformed
     * payload ends as an error. Any other value is downloaded, and the body is read in
     * map.
     */
    private Observable<byte[]> getBitmapBytes(String url) {
        if (TextUtils.isEmpty(url)) {
            return Observable.error(new RuntimeException("Image is empty"));

        } else if (url.startsWith("data:")) {
            // Example: for "data:image/png;base64,AAAA" the first comma is at index 21, so
            // substring(22) leaves "AAAA" to decode.
            String data = url.substring(url.indexOf(",") + 1);
            return Observable.fromCallable(() -> Base64.decode(data, Base64.DEFAULT))
                    .subscribeOn(Schedulers.io());
        }
        // Callers choose the thread: showImage and both share methods add subscribeOn(io), while
        // saveImage subscribes to this chain as returned.
        return NetworkApi.getInstance().getFile(url)
                .map(ResponseBody::bytes);
    }

    private void initView() {
        // Without a parameter nothing can be shared, so every option and the preview are hidden.
        if (androidParam == null) {
            ll_wechat.setVisibility(View.GONE);
            ll_moments.setVisibility(View.GONE);
            ll_download.setVisibility(View.GONE);
            iv_img.setVisibility(View.GONE);
            return;
        }
        switch (androidParam.getShareType()) {
            case SHARE_TYPE_IMAGE:
                // The preview load is asynchronous; the buttons become visible right away and the
                // image fills in once its bytes arrive.
                showImage(androidParam.getImageUrlOrBase64());
                ll_wechat.setVisibility(View.VISIBLE);
                ll_moments.setVisibility(View.VISIBLE);
                ll_download.setVisibility(View.VISIBLE);
                iv_img.setVisibility(View.VISIBLE);
                break;
            // Type 1 shares a webpage: no preview and no save, only the two WeChat buttons.
            case 1:
                ll_wechat.setVisibility(View.VISIBLE);
                ll_moments.setVisibility(View.VISIBLE);
                ll_download.setVisibility(View.GONE);
                iv_img.setVisibility(View.GONE);
                break;
            default:
                ll_wechat.setVisibility(View.GONE);
                ll_moments.setVisibility(View.GONE);
                ll_download.setVisibility(View.GONE);
                iv_img.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 获取读写存储卡权限，保存图片
     */
    private void requestStoragePermission() {
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        // When the permission is already held, no request is made and the image is saved at once.
        if (!rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            addDisposable(rxPermissions
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                saveImage();
                            } else {
                                // The result can arrive after the fragment has left its activity,
                                // so the toast is skipped when there is no context.
                                if (getContext() != null) {
                                    Toast.makeText(getContext(), "保存相册失败", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        }
                    })
            );
        } else {
            //此处表示权限已经获取的逻辑
            saveImage();
        }

    }

    /**
     * 保存到相册
     */
    public void saveImage() {
        // Reached from requestStoragePermission once write access is held; it downloads or decodes
        // the image again rather than reusing the preview.
        LogUtil.i(TAG, "saveImage()");
        // The bitmap reaches the main thread, which runs insertImage and shows the toast. Download
        // or decode errors show the failure toast as well.
        addDisposable(getBitmapBytes(androidParam.getImageUrlOrBase64())
                .map(ImageUtils::bytesToBmp)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {

                        try {
                            // The current time in milliseconds, as text, becomes the stored
                            // image's title, and "photo" its description.
                            String uid = System.currentTimeMillis() + "";
                            MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),
                                    bitmap, uid, "photo");
                            Toast.makeText(getContext(), "保存相册成功", Toast.LENGTH_SHORT).show();
                        } catch (Exception exception) {
                            Toast.makeText(getContext(), "保存相册失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, throwable -> {
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "保存相册失败", Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * 分享到微信
     */
    private void shareWechat() {
        // Checks for the WeChat app first; without it a toast is shown and nothing is fetched.
        LogUtil.i(TAG, "shareWechat()");
        if (!App.getInstance().getIwxapi().isWXAppInstalled()) {
            Toast.makeText(getContext(), "手机不支持微信分享", Toast.LENGTH_SHORT).show();
            return;
        }
        // For the webpage type the bytes still come from getImageUrlOrBase64 and only the
        // thumbnail is used; an empty or failing source ends in the empty error handler, so no
        // request is sent and no message is shown.
        addDisposable(getBitmapBytes(androidParam.getImageUrlOrBase64())
                .map(ImageUtils::bytesToBmpAndThumb)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmapBitmapPair -> {
                    // first, the full bitmap, goes into the image object, and second is compressed
                    // by bmpToByteArray into thumbData.
                    if (androidParam.getShareType() == SHARE_TYPE_IMAGE) {
                        WXImageObject imageObject = new WXImageObject(bitmapBitmapPair.first);
                        final WXMediaMessage msg = new WXMediaMessage(imageObject);
                        msg.thumbData = ImageUtils.bmpToByteArray(bitmapBitmapPair.second, true);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The transaction is "img" followed by the current milliseconds, tagging
                        // the request with its kind and send time.
                        req.transaction = new StringBuilder("img")
                                .append(System.currentTimeMillis()).toString();
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneSession;//聊天界面 WXSceneSession，朋友圈WXSceneTimeline
                        App.getInstance().getIwxapi().sendReq(req);
                    } else if (androidParam.getShareType() == 1) {
                        // The webpage message takes its link, title and description from
                        // androidParam; the fetched image supplies only the thumbnail.
                        WXWebpageObject webpageObject =
                                new WXWebpageObject(androidParam.getWebpageUrl());
                        final WXMediaMessage msg = new WXMediaMessage(webpageObject);
                        msg.title = androidParam.getTitle();
                        msg.description = androidParam.getShareDescription();
                        msg.thumbData = ImageUtils.bmpToByteArray(bitmapBitmapPair.second, true);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = new StringBuilder("webpage")
                                .append(System.currentTimeMillis()).toString();
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        App.getInstance().getIwxapi().sendReq(req);
                    }
                }, throwable -> {

                })
        );

    }

    /**
     * 分享到朋友圈
     */
    private void shareMoments() {
        // Same flow as shareWechat, differing only in the scene: both branches post with
        // WXSceneTimeline.
        LogUtil.i(TAG, "shareMoments()");
        if (!App.getInstance().getIwxapi().isWXAppInstalled()) {
            Toast.makeText(getContext(), "手机不支持微信分享", Toast.LENGTH_SHORT).show();
            return;
        }
        addDisposable(getBitmapBytes(androidParam.getImageUrlOrBase64())
                .map(ImageUtils::bytesToBmpAndThumb)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmapBitmapPair -> {
                    if (androidParam.getShareType() == SHARE_TYPE_IMAGE) {
                        WXImageObject imageObject = new WXImageObject(bitmapBitmapPair.first);
                        final WXMediaMessage msg = new WXMediaMessage(imageObject);
                        msg.thumbData = ImageUtils.bmpToByteArray(bitmapBitmapPair.second, true);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = new StringBuilder("img")
                                .append(System.currentTimeMillis()).toString();
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        App.getInstance().getIwxapi().sendReq(req);
                    } else if (androidParam.getShareType() == 1) {
                        WXWebpageObject webpageObject =
                                new WXWebpageObject(androidParam.getWebpageUrl());
                        final WXMediaMessage msg = new WXMediaMessage(webpageObject);
                        msg.title = androidParam.getTitle();
                        msg.description = androidParam.getShareDescription();
                        msg.thumbData = ImageUtils.bmpToByteArray(bitmapBitmapPair.second, true);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = new StringBuilder("webpage")
                                .append(System.currentTimeMillis()).toString();
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        App.getInstance().getIwxapi().sendReq(req);
                    }
                }, throwable -> {

                })
        );
    }

    /**
     * Fetches the bytes on the io scheduler and hands them to Glide on the main thread; a fetch
     * error is ignored, which leaves the preview empty with no message.
     */
    private void showImage(String url) {
        addDisposable(getBitmapBytes(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bytes -> {
                    try{
                        // Exceptions thrown while starting the Glide request are swallowed so that
                        // the entrance animation on iv_img still runs.
                        Glide.with(this)
                                .load(bytes)
                                .into(iv_img);
                    }catch (IllegalStateException | IllegalArgumentException exception){
                        // ignore failed image loads
                    }
                    iv_img.startAnimation(in_anim_300);
                }, throwable -> {

                }));
    }

    /**
     * Returns this for chaining; initView reads the value once, in onViewCreated, so it has to be
     * set before the view is created.
     */
    public ShareFragment setAndroidParam(H5ConfigInteraction.AndroidParam androidParam) {
        this.androidParam = androidParam;
        return this;
    }
}
