/*
 * Lets the user set a child's avatar from a photo or a gallery pick, crops it to a square, then
 * compresses and uploads it and stores the uploaded address on the shared child bean. A tap on the
 * avatar opens an action sheet. Its choice leads either to the gallery or, after camera and
 * storage permissions are granted, to the camera. Each result comes back through onActivityResult,
 * which chains it into the system crop. The crop result is shown at once, then a background task
 * recompresses it, asks the server for a presigned PUT address and uploads the file there. A
 * successful upload sets the avatar, which is what isCompleted checks.
 */
package com.fenratia.gkid.ui.user;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.presign.PresignAvatarReq;
import com.fenratia.gkid.utils.FileUtils;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.NoDoubleClickListener;
import com.guoqi.actionsheet.ActionSheet;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AddUserAvatarFragment extends AddUserBaseFragment implements ActionSheet.OnActionSheetSelected {

    private static final String TAG = "AddUserAvatarFragment";

    private ImageView iv_avatar;
    private TextView tv_name;
    private TextView tv_age;

    /**
     * Single-thread executor created in onCreate and shut down in onDestroy. The compress task and
     * the later upload task run on it one after another, off the main thread.
     */
    private ExecutorService executorService;

    /**
     * 请求拍照的requestCode
     */
    public static final int PHOTO_REQUEST_TAKEPHOTO = 1;
    /**
     * 请求进入相册的requestCode
     */
    public static final int PHOTO_REQUEST_GALLERY = 2;
    /**
     * 请求调用系统裁剪的requestCode
     */
    public static final int PHOTO_REQUEST_CUT = 3;

    /**
     * Camera output file in the app cache; photoUri exposes it through the FileProvider so the
     * camera app can write the full image there.
     */
    private String photoPath;
    private Uri photoUri;
    /**
     * Crop output file, addressed by a plain file Uri. compressAndPrepareUpload reads it back
     * through cropUri, and onActivityResult shows it by path.
     */
    private String cropPath;
    private Uri cropUri;

    /**
     * Builds both paths and Uris before any intent is sent. The FileProvider authority is the
     * package name plus ".provider", and it must match a provider declared for this app or
     * getUriForFile throws.
     */
    @Override
    public final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        photoPath = FileUtils.createCachePath(getContext(), "photo", "photo.jpg");
        photoUri = FileProvider.getUriForFile(getContext(),
                getContext().getPackageName() + ".provider", new File(photoPath));

        cropPath = FileUtils.createCachePath(getContext(), "photo", "crop.jpg");
        cropUri = Uri.fromFile(new File(cropPath));
    }

    /**
     * Binds the views and fills them from childBean straight away, so a returning step shows the
     * saved avatar, name and age.
     */
    @Override
    public final void findViews(View view) {
        super.findViews(view);

        iv_avatar = view.findViewById(R.id.iv_avatar);
        tv_name = view.findViewById(R.id.tv_name);
        tv_age = view.findViewById(R.id.tv_age);

        refreshViews();
    }

    /**
     * The avatar tap opens the action sheet with this fragment as its selection callback, so the
     * user's choice arrives in onClick(int).
     */
    @Override
    public final void setListeners() {
        super.setListeners();

        iv_avatar.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public final void onSingleClick(View v) {
                ActionSheet.showSheet(getContext(), AddUserAvatarFragment.this, null);
            }
        });
    }

    /**
     * Does nothing until setChildBean has supplied a bean. An empty avatar falls back to the
     * bundled placeholder image, and the age label is derived from the birthday by getAge.
     */
    private void refreshViews() {
        if (childBean == null) return;

        if (!TextUtils.isEmpty(childBean.getAvatar())) {
            GlideUtils.showCircleImage(iv_avatar, childBean.getAvatar());
        } else {
            GlideUtils.showCircleImage(iv_avatar, R.mipmap.pic_gaitouxiang);
        }
        tv_name.setText(childBean.getEnglish_name());
        tv_age.setText(getAge(childBean.getBirthday()));
    }

    /**
     * Turns a birthday in epoch milliseconds into a years-and-months label, and a birthday in the
     * future is clamped to age zero. Example: a difference of 400 days gives 400/365 = 1 year, and
     * the remaining 35 days give 35/30 = 1 month, so the label reads 1岁1个月.
     */
    private String getAge(long birthday) {
        long now = System.currentTimeMillis();
        long diff = now - birthday;
        if (diff < 0) diff = 0;
        // 按一年 365 天、一个月 30 天计算
        long year = diff / 31536000000L;
        // Months come only from the remainder left after whole years. A remainder under 365 days
        // divided by 30 days keeps the month count between 0 and 12.
        long month = (diff % 31536000000L) / 2592000000L;
        return String.format(Locale.CHINA, "%d岁%d个月", year, month);
    }

    /**
     * Sheet choice 100 opens the gallery directly, while 200 goes through requestPermission before
     * the camera. Any other value is ignored.
     */
    @Override
    public void onClick(int which) {
        switch (which) {
            case 100: {
                choosePic();
                break;
            }
            case 200: {
                requestPermission();
                break;
            }
        }
    }

    /**
     * The camera path needs both storage-write and camera permissions. If both are already granted
     * it goes straight to takePic. Otherwise it requests them together, and RxPermissions emits
     * true only when all of them are granted. On refusal a dialog offers to open this app's system
     * settings page so the user can grant them by hand.
     */
    public void requestPermission() {
        RxPermissions permissions = new RxPermissions(getActivity());
        if (permissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                permissions.isGranted(Manifest.permission.CAMERA)) {
            takePic();
        } else {
            addDisposable(permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                takePic();
                            } else {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(
                                        getActivity()).setTitle("授权访问")
                                        .setMessage("拍照需要访问相机和存储，是否去授权？")
                                        .setNegativeButton("取消", null)
                                        .setPositiveButton("去授权",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Opens the app details settings screen for this
                                                        // package, addressed by a package: Uri.
                                                        Intent intent = new Intent(
                                                                "android.settings.APPLICATION_DETAILS_SETTINGS");
                                                        intent.setData(Uri.fromParts("package",
                                                                getActivity().getPackageName(), null));
                                                        startActivity(intent);
                                                    }
                                                });
                                builder.show();
                            }
                        }
                    }));
        }
    }

    /**
     * Sends the camera intent only when external storage is mounted; otherwise it shows a toast
     * asking for an SD card. The camera writes the image to photoUri instead of returning it, and
     * the grant flag is added for that FileProvider Uri.
     */
    public void takePic() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
        } else {
            Toast.makeText(getContext(), "请确认已经插入SD卡", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks an app that can pick from the shared image collection; the chosen image's Uri comes
     * back under PHOTO_REQUEST_GALLERY.
     */
    public void choosePic() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * Chains camera or gallery results into the crop, and the crop result into the upload. A
     * cancelled or failed result of any of the three requests is dropped, and nothing on screen
     * changes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO: {
                // When EXTRA_OUTPUT is set, the result Intent may be null or hold no Uri, and the
                // photo is then in photoUri. A returned Uri is cropped instead.
                if (data == null || data.getData() == null) {
                    startPhotoZoom(photoUri, cropUri);
                } else {
                    startPhotoZoom(data.getData(), cropUri);
                }
                break;
            }
            case PHOTO_REQUEST_GALLERY: {
                // A gallery result without a Uri is ignored, and no crop starts.
                if (data != null && data.getData() != null) {
                    startPhotoZoom(data.getData(), cropUri);
                }
                break;
            }
            // The crop has written to cropPath, so the new avatar is shown from that file before
            // the upload has finished or even succeeded. The bean's avatar is set only later, in
            // upload.
            case PHOTO_REQUEST_CUT: {
                GlideUtils.showCircleImageRefresh(iv_avatar, cropPath);
                compressAndPrepareUpload();
                break;
            }
        }
    }

    /**
     * Starts the system crop activity on uri and asks for a square 640x640 JPEG written to output
     * rather than returned in the Intent. That is why the crop result is read from the file and
     * not from intent extras. Read and write grants are added for the Uris involved.
     */
    private void startPhotoZoom(Uri uri, Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        //下面这个crop=true是设置在开启的Intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        //该属性用来设置是否允许缩放
        intent.putExtra("scale", true);
        //裁剪区域小于输出尺寸时允许放大
        intent.putExtra("scaleUpIfNeeded", true);
        // aspectX，aspectY 是宽高的比例，这里设置的是正方形
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX/Y是裁剪后图片宽高像素
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        //不直接返回数据，而是写入下面设置的存储位置
        intent.putExtra("return-data", false);
        //设置 输出结果 的文件路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        //设置 输出结果 的图片格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        //关闭人脸检测
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Runs on the executor. It decodes the cropped image and recompresses it as JPEG into a cache
     * file named after the child id and the current time, so child id 7 at time t gives 7-t.jpg.
     * It then requests a presigned PUT address for that file name as a list of one item. The reply
     * is handled on the main thread as a list of maps, and the file name is looked up in the first
     * map.
     */
    private void compressAndPrepareUpload() {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final String filename = childBean.getId() + "-" + System.currentTimeMillis() + ".jpg";
                    final String fullPath = FileUtils.createCachePath(getContext(),
                            "photo", filename);

                    InputStream input = getContext().getContentResolver().openInputStream(cropUri);
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(input);
                    } finally {
                        input.close();
                    }
                    // decodeStream returns null for data it cannot decode. Turning that into an
                    // IOException routes it to the same failure toast as a read or write error.
                    if (bitmap == null) throw new IOException("crop image could not be decoded");
                    FileOutputStream output = new FileOutputStream(fullPath);
                    try {
                        // Quality 60 trades image detail for a smaller upload. The output stream
                        // is closed in finally, even if compress throws.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, output);
                    } finally {
                        output.close();
                    }

                    PresignAvatarReq.ItemsBean params = new PresignAvatarReq.ItemsBean();
                    params.setHttp_method("PUT");
                    params.setContenttype("application/octet-stream");
                    params.setFilename(filename);
                    List<PresignAvatarReq.ItemsBean> items = new ArrayList<>();
                    items.add(params);
                    PresignAvatarReq req = new PresignAvatarReq();
                    req.setItems(items);
                    addDisposable(NetworkApi.getInstance().presignGeneral(req)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<List<Map<String, String>>>() {
                                @Override
                                public void accept(List<Map<String, String>> maps) throws Exception {
                                    // An empty reply, or a first map without an address for this
                                    // filename, shows a server error toast and stops here, so no
                                    // upload is attempted and the avatar stays unchanged.
                                    if (maps == null || maps.size() <= 0 ||
                                            TextUtils.isEmpty(maps.get(0).get(filename))) {
                                        Toast.makeText(getContext(), "服务器通讯异常，请稍后再试",
                                                Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    final String url = maps.get(0).get(filename);
                                    upload(fullPath, url);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    Toast.makeText(getContext(), throwable.getMessage(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }));
                } catch (IOException e) {
                    // This catch runs on the executor thread, so the toast is posted to the UI
                    // thread. If the fragment has detached, getActivity() is null and the toast is
                    // skipped.
                    e.printStackTrace();

                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "上传头像失败，请重新操作",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs on the executor. It PUTs the compressed file's bytes to the presigned address with a
     * new OkHttpClient, blocking until the reply arrives. Only a successful HTTP status updates
     * the bean; any other status is only logged and leaves the step unchanged.
     */
    private void upload(final String path, final String url) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                MediaType mediaType = MediaType.parse("application/octet-stream");
                RequestBody body = RequestBody.create(mediaType, new File(path));
                Request request = new Request.Builder()
                        .url(url)
                        .put(body)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    // string() reads and closes the response body; the text is used only for the
                    // debug log.
                    String string = response.body().string();
                    Log.d(TAG, "avatar upload: " + response.isSuccessful() + ", response: " + string);
                    // For example, an address p?q=1 is stored as p.
                    if (response.isSuccessful()) {
                        // 去掉预签名地址的查询参数，保留文件地址
                        childBean.setAvatar(url.split("\\?")[0]);

                        // finishStep refreshes the activity's views, so it is posted to the UI
                        // thread. Passing false re-enables next, since isCompleted now sees an
                        // avatar, without advancing.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishStep(false);
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "上传头像失败，请重新操作",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * executorService exists only from here until onDestroy, so results that start compress or
     * upload work must arrive in between.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * shutdown stops new submissions but lets an already submitted compress or upload task run to
     * its end.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        executorService.shutdown();
    }

    /**
     * The step counts as done once the bean holds any non-empty avatar, whether it came with the
     * bean or from a finished upload.
     */
    @Override
    public boolean isCompleted() {
        return !TextUtils.isEmpty(childBean.getAvatar());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_user_avatar;
    }
}
