/*
 * Collects a child's first profile details (avatar, English name, gender) and then hands the
 * updated child record to the next screen. The record arrives as JSON from the launching intent or
 * saved state, and every choice on this screen writes into it. Avatars come either from three
 * server-supplied defaults or from a camera/gallery photo. A picked photo is cropped, re-encoded
 * on a single background thread, given a presigned upload URL, and uploaded; the resulting URL
 * becomes the fourth avatar. Name suggestions are fetched once, kept in memory, and filtered by
 * the selected gender.
 */
package com.fenratia.gkid.ui.user.newest;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.fenratia.gkid.utils.JsonUtils;
import app.ui.screen.account.user.newest.AvatarUploadTask;
import app.ui.screen.account.user.newest.CacheNamingsMapper;
import app.ui.screen.account.user.newest.HeaderErrorConsumer;
import app.ui.screen.account.user.newest.NamingFunctions;
import app.ui.screen.account.user.newest.NamingNameMapper;
import app.ui.screen.account.user.newest.PermissionResultConsumer;
import app.ui.screen.account.user.newest.PresignErrorConsumer;
import app.ui.screen.account.user.newest.SexFilter;
import app.ui.screen.account.user.newest.SkipClickConsumer;
import app.ui.screen.account.user.newest.StoragePermissionConsumer;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.Namings;
import com.fenratia.gkid.network.presign.PresignAvatarReq;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.FileUtils;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.IterableUtil;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.widget.OvalImageView;
import com.google.gson.Gson;
import com.guoqi.actionsheet.ActionSheet;
import com.jakewharton.rxbinding3.view.RxView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class FirstUserInfoActivity extends BaseActivity implements ActionSheet.OnActionSheetSelected{

    private static final String TAG = "FirstUserInfoActivity" ;
    private TextView tv_skip;

    private OvalImageView iv_tou1;
    private OvalImageView iv_tou2;
    private OvalImageView iv_tou3;
    private OvalImageView iv_tou4;
    private ImageView iv_tou4_flag;

    private EditText et_name;
    private TextView tv_refresh;
    private RadioButton rb_sex_m;
    private RadioButton rb_sex_f;

    private TextView tv_next;

    //拍照、裁剪照片相关信息
    public static final int PHOTO_REQUEST_TAKEPHOTO = 1;
    public static final int PHOTO_REQUEST_GALLERY = 2;
    public static final int PHOTO_REQUEST_CUT = 3;
    /**
     * Fixed cache locations for the camera output and the crop output, built in onCreate. Each new
     * photo overwrites the same two files.
     */
    private String photoPath;
    private Uri photoUri;
    private Uri cropUri;
    private String cropPath;

    /**
     * The record being edited. initData always leaves it non-null, so the listeners and
     * onSaveInstanceState can write to it without checks.
     */
    private LoginRsp.ChildBean childBean;
    /**
     * Stays null until getDefaultHeaderInfo receives exactly three URLs. The first three avatar
     * click handlers check it, so clicks before then do nothing.
     */
    private List<String> urls;
    /**
     * Filled at most once by cacheNamingList; while it is non-empty, refresh clicks reuse it
     * instead of calling the network.
     */
    private List<Namings> cacheNamings;

    /**
     * A single thread, so compression jobs and upload jobs run one at a time, in the order they
     * are submitted.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Stays null until onAvatarUrlReady delivers an uploaded URL; checkAvatar(4) copies whatever
     * value it holds into the record.
     */
    private String uploadUserAvatarUrl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_first_user_info;
    }

    @Override
    public void findViews() {
        super.findViews();
        tv_skip =  (TextView) findViewById(R.id.tv_skip);
        iv_tou1 = findViewById(R.id.iv_tou1);
        iv_tou2 = findViewById(R.id.iv_tou2);
        iv_tou3 = findViewById(R.id.iv_tou3);

        iv_tou4 = findViewById(R.id.iv_tou4);
        iv_tou4_flag = findViewById(R.id.iv_tou4_flag);

        et_name = findViewById(R.id.et_name);
        tv_refresh = findViewById(R.id.tv_refresh);
        rb_sex_m = findViewById(R.id.rb_sex_m);
        rb_sex_f = findViewById(R.id.rb_sex_f);

        tv_next =  (TextView) findViewById(R.id.tv_next);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState){
        String childBeanJson = null;

        // Saved state wins over the intent extra, so edits made before a recreation survive. If
        // both are empty, an empty record is used instead.
        if (savedInstanceState != null){
            childBeanJson = savedInstanceState.getString("childBeanJson");
        }else if (getIntent() != null){
            childBeanJson = getIntent().getStringExtra("childBeanJson");
        }

        if(!TextUtils.isEmpty(childBeanJson)){
            childBean = (LoginRsp.ChildBean) JsonUtils.fromJson(childBeanJson, LoginRsp.ChildBean.class);
        }else {
            childBean = new LoginRsp.ChildBean();
        }
    }

    @Override
    public void setListeners() {
        addDisposable(RxView.clicks(tv_skip)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe( new SkipClickConsumer(this)));


        // Requires a non-empty English name; gender and avatar are already written into childBean
        // by their own listeners. The record is passed on and this screen finishes, so it is not
        // kept on the back stack.
        addDisposable(RxView.clicks(tv_next)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(unit -> {
                String name = et_name.getText().toString();
                if(TextUtils.isEmpty(name)){
                    Toast.makeText(this, "请为宝宝起一个英文名", Toast.LENGTH_SHORT).show();
                }else{
                    childBean.setEnglish_name(name);
                    LastUserInfoActivity.launchWhenLogin(FirstUserInfoActivity.this, childBean);
                    finish();
                }
            }));

        addDisposable(RxView.clicks(iv_tou1)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> {
                    if (urls != null){
                        checkAvatar(1);
                    }
                }));

        addDisposable(RxView.clicks(iv_tou2)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(unit -> {
                    if (urls != null){
                        checkAvatar(2);
                    }
                }));

        addDisposable(RxView.clicks(iv_tou3)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(unit -> {
                if (urls != null){
                    checkAvatar(3);
                }
            }));

        // The flag marks that an uploaded avatar exists. With no upload yet, a tap always opens
        // the photo source sheet. With an upload, a tap on an already selected view opens the
        // sheet again to replace the photo; otherwise it selects the uploaded avatar.
        addDisposable(RxView.clicks(iv_tou4)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(unit -> {
                if (iv_tou4_flag.getVisibility() == View.GONE) {
                    ActionSheet.showSheet(FirstUserInfoActivity.this, FirstUserInfoActivity.this, null);
                } else {
                    if (iv_tou4.isSelected()) {
                        ActionSheet.showSheet(FirstUserInfoActivity.this, FirstUserInfoActivity.this, null);
                    } else {
                        checkAvatar(4);
                    }
                }
            }));

        // Only the newly checked button writes, so the unchecking callback of the other button
        // cannot overwrite the gender.
        rb_sex_f.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                childBean.setGender("F");
            }
        });

        rb_sex_m.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            if (isChecked) {
                childBean.setGender("M");
            }
        }));

        // The error handling sits inside flatMap, so a failed request only turns that one click
        // into an empty result and the click stream keeps running. Results pass a mapper and a
        // filter built around this activity, are reduced to a single name, and that name is put
        // into the name field on the main thread.
        addDisposable(RxView.clicks(tv_refresh)
            .throttleFirst(1, TimeUnit.SECONDS)
            .flatMap(click -> {
                if (cacheNamings != null && !cacheNamings.isEmpty()) {
                    return Observable.just(cacheNamings);
                } else {
                    return NetworkApi.getInstance().getNamings()
                            .doOnError(throwable -> Log.e(TAG, "getNamings failed", throwable))
                            .onErrorResumeNext(Observable.empty());
                }
            })
            .map(new CacheNamingsMapper(this))
            .filter(new SexFilter(this))
            .map(NamingNameMapper.mapToName)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(name -> et_name.setText(name)));
    }

    /**
     * Highlights one avatar with a 10-wide stroke and clears the others with width 0, then stores
     * the matching URL in the record. Values 1–3 index urls at 0–2, so urls must be loaded first.
     * Value 4 uses the uploaded URL. Any other value only clears all highlights.
     */
    private void checkAvatar(int value) {
        switch (value) {
            case 1:
                iv_tou1.setStroke(10, 0xff00b0ff);
                iv_tou2.setStroke(0, 0xffffff);
                iv_tou3.setStroke(0, 0xffffff);
                iv_tou4.setStroke(0, 0xffffff);
                childBean.setAvatar(urls.get(0));
                break;
            case 2:
                iv_tou1.setStroke(0, 0xffffff);
                iv_tou2.setStroke(10, 0xff00b0ff);
                iv_tou3.setStroke(0, 0xffffff);
                iv_tou4.setStroke(0, 0xffffff);
                childBean.setAvatar(urls.get(1));
                break;
            case 3:
                iv_tou1.setStroke(0, 0xffffff);
                iv_tou2.setStroke(0, 0xffffff);
                iv_tou3.setStroke(10, 0xff00b0ff);
                iv_tou4.setStroke(0, 0xffffff);
                childBean.setAvatar(urls.get(2));
                break;
            case 4:
                iv_tou1.setStroke(0, 0xffffff);
                iv_tou2.setStroke(0, 0xffffff);
                iv_tou3.setStroke(0, 0xffffff);
                iv_tou4.setStroke(10, 0xff00b0ff);
                childBean.setAvatar(uploadUserAvatarUrl);
                break;
            default:
                iv_tou1.setStroke(0, 0xffffff);
                iv_tou2.setStroke(0, 0xffffff);
                iv_tou3.setStroke(0, 0xffffff);
                iv_tou4.setStroke(0, 0xffffff);
                break;
        }
    }

    /**
     * Any state other than the female button being checked counts as "M", including when neither
     * button is checked.
     */
    private String getSex(){
        String sex;
        if (rb_sex_f.isChecked()) {
            sex = "F";
        } else {
            sex = "M";
        }
        return sex;
    }

    /**
     * Stores the extracted list only the first time a non-empty list arrives. The input list is
     * returned unchanged, so this can sit inside a map step without altering the stream.
     */
    public List cacheNamingList(List namingsList) {
        if (cacheNamings == null && namingsList != null && !namingsList.isEmpty()) {
            cacheNamings = IterableUtil.extract(namingsList, NamingFunctions.NAME_EXTRACTOR);
        }

        return namingsList;
    }

    /**
     * Compares the gender code from getSex with the item's gender by exact, case-sensitive
     * equality.
     */
    public boolean matchesSex(Namings namings) {
        String sex = getSex();

        return sex.equals(namings.getGender());
    }

    private void getDefaultHeaderInfo() {
        LogUtil.i(TAG, "getDefaultHeaderInfo()");
        addDisposable(NetworkApi.getInstance()
                .getDefaultHeaderInfo().observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    // Anything other than exactly three URLs is ignored, which leaves urls null
                    // and the three default avatars inactive. On success, the first default is
                    // selected immediately, so the record always has an avatar once defaults load.
                    if (rsp != null && rsp.isSuccess() && rsp.getData() != null && rsp.getData().getDefault_header_urls() != null && rsp.getData().getDefault_header_urls().size() == 3) {
                        urls = rsp.getData().getDefault_header_urls();
                        GlideUtils.showCircleImage(iv_tou1, rsp.getData().getDefault_header_urls().get(0));
                        GlideUtils.showCircleImage(iv_tou2, rsp.getData().getDefault_header_urls().get(1));
                        GlideUtils.showCircleImage(iv_tou3, rsp.getData().getDefault_header_urls().get(2));
                        checkAvatar(1);
                    }
                }, new HeaderErrorConsumer(this)));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDefaultHeaderInfo();
        // If creating the FileProvider URI fails, the error is logged and photoUri stays null. The
        // camera intent would then carry a null output target.
        photoPath = FileUtils.createCachePath(this, "photo", "photo.jpg");
        try {
            // The authority is the package name plus ".provider", so a matching provider entry is
            // needed for the camera app to write to this file.
            photoUri = FileProvider.getUriForFile(this, getPackageName()+".provider", new File(photoPath));
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        cropPath = FileUtils.createCachePath(this, "photo", "crop.jpg");
        try {
            cropUri = Uri.fromFile(new File(cropPath));
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Serialized with the same key that initData reads back, so a recreated activity restores
        // the edited record rather than the original intent extra.
        if (childBean != null) {
            // The key matches the one initData reads back, and the intent extra key used
            // by launchWhenLogin.
            outState.putString("childBeanJson", new Gson().toJson(childBean));
        }
    }

    @Override
    public void onDestroy() {
        // shutdown lets jobs already submitted finish but refuses new ones. A crop result arriving
        // after this point would fail to submit its compression job.
        executorService.shutdown();
        super.onDestroy();
    }

    /**
     * A record with no English name has its avatar cleared before launch, so the user starts
     * without a preselected avatar. Note that this changes the caller's object itself.
     */
    public static void launchWhenLogin(Activity activity, LoginRsp.ChildBean childBean) {
        if (TextUtils.isEmpty(childBean.getEnglish_name())) {
            childBean.setAvatar(null);
        }
        Intent intent = new Intent(activity, FirstUserInfoActivity.class);
        intent.putExtra("childBeanJson", new Gson().toJson(childBean));
        activity.startActivity(intent);
    }

    /**
     * Chosen sheet item 100 leads to the storage/gallery dialog, and 200 leads to the camera
     * dialog; any other value does nothing.
     */
    @Override
    public void onClick(int which) {
        switch (which) {
            case 100:
                createAlertDialog2();
                break;
            case 200:
                createAlertDialog1();
                break;
            default:
                break;
        }
    }

    private void createAlertDialog1() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("权限申请");
        builder.setMessage("拍照需要访问相机，是否去授权");
        builder.setPositiveButton("去授权", (dialog, which) -> {
            requestPermission();
        });
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void createAlertDialog2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("权限申请");
        builder.setMessage("获取相册需要访问存储，是否去授权");
        builder.setPositiveButton("去授权", (dialog, which) -> {
            requestStoragePermission();
        });
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Only when both storage and camera are already granted does it open the camera directly.
     * Otherwise it asks for both together, and the result is handled by the consumer built around
     * this activity.
     */
    public void requestPermission(){
        RxPermissions rxPermissions = new RxPermissions(this);
        if(rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) && rxPermissions.isGranted(Manifest.permission.CAMERA)){
            takePic();
        }else{
            addDisposable(rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new PermissionResultConsumer(this)));
        }
    }

    /**
     * When storage is already granted it opens the gallery right away; otherwise it requests
     * storage and leaves the result to the consumer.
     */
    public void requestStoragePermission(){
        RxPermissions rxPermissions = new RxPermissions(this);
        if(!rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            addDisposable(rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new StoragePermissionConsumer(this)));
        }else{
            choosePic();
        }
    }

    /**
     * Only runs when external storage reports mounted. The camera writes its full image to
     * photoUri, and the read grant lets the camera app access that provider URI.
     */
    public void takePic() {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
            } else {
                Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    public void choosePic() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    /**
     * Asks a system crop activity for a square crop scaled to 640×640 JPEG and written to
     * outputUri. Because return-data is false, the result is read from the crop file rather than
     * from the returned intent. The grant flags let the cropper read the source and write the
     * output.
     */
    private void startPhotoZoom(Uri uri, Uri outputUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        intent.putExtra("return-data", false);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        try {
            startActivityForResult(intent, PHOTO_REQUEST_CUT);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Some camera apps return the image URI in the result intent and others return
            // nothing. Either way, the code falls back to the photoUri that was handed to the
            // camera.
            case PHOTO_REQUEST_TAKEPHOTO:
                if (data != null) {
                    if (data.getData() != null) {
                        startPhotoZoom(data.getData(), cropUri);
                    } else {
                        startPhotoZoom(photoUri, cropUri);
                    }
                } else {
                    startPhotoZoom(photoUri, cropUri);
                }
                break;
            case PHOTO_REQUEST_GALLERY:
                if (data != null && data.getData() != null) {
                    startPhotoZoom(data.getData(), cropUri);
                }
                break;
            // The cropped file is shown in the fourth avatar right away, before any upload. The
            // record's avatar only changes once the upload finishes and updateUserAvatar runs.
            case PHOTO_REQUEST_CUT:
                GlideUtils.showCircleImageRefresh(iv_tou4, cropPath);
                compressAndPrepareUpload();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the executor thread. It re-encodes the crop at JPEG quality 60 into a uniquely named
     * cache file, then asks for a presigned PUT URL for that name. For example, id 7 at time 123
     * gives the file "7-123.jpg", and the presign request uses the folder-qualified name built
     * from it.
     */
    private void compressAndPrepareUpload() {
        executorService.submit(() -> {
            try {
                String fileName = childBean.getId() + "-" + System.currentTimeMillis() + ".jpg";
                final String filePath = FileUtils.createCachePath(this, "photo", fileName);
                final String filename = NetworkApi.getInstance().buildPresignFilename(NetworkApi.FOLDER_OTHER, fileName);

                try (InputStream inputStream = getContentResolver().openInputStream(cropUri);
                     FileOutputStream outputStream = new FileOutputStream(filePath)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    // An undecodable crop stops here. The return happens inside
                    // try-with-resources, so both streams are still closed, and no presign request
                    // is made.
                    if (bitmap == null) {
                        runOnUiThread(() -> Toast.makeText(this, "图片获取失败，请重试", Toast.LENGTH_SHORT).show());
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);
                }

                PresignAvatarReq.ItemsBean item = new PresignAvatarReq.ItemsBean();
                item.setHttp_method("PUT");
                item.setContenttype("application/octet-stream");
                item.setFilename(filename);

                ArrayList<PresignAvatarReq.ItemsBean> items = new ArrayList<>();
                items.add(item);

                PresignAvatarReq presignAvatarReq = new PresignAvatarReq();
                presignAvatarReq.setItems(items);

                addDisposable(NetworkApi.getInstance()
                    .presignGeneral(presignAvatarReq)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(presignAvatarRsps -> {
                        // The response is a list of maps keyed by the requested filename. Only the
                        // first map's entry for this exact name is used as the upload URL; a
                        // missing or empty entry ends the flow with a toast.
                        if (presignAvatarRsps != null
                                && presignAvatarRsps.size() > 0
                                && !TextUtils.isEmpty(presignAvatarRsps.get(0).get(filename))) {

                            upload(filePath, presignAvatarRsps.get(0).get(filename));

                        } else {
                            Toast.makeText(this, "服务器通讯异常，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }, new PresignErrorConsumer(this)));
            } catch (IOException e) {
                // runs on the executor thread, so the toast has to be posted to the UI thread
                runOnUiThread(() -> Toast.makeText(this, "服务器通讯异常，请稍后再试", Toast.LENGTH_SHORT).show());
                LogUtil.e(TAG, e);
            }
        });
    }

    /**
     * Runs on the same single thread as compression, so an upload never overlaps another
     * compression or upload job.
     */
    private void upload(String filePath, String uploadUrl) {
        executorService.submit(new AvatarUploadTask(this, filePath, uploadUrl));
    }

    /**
     * Drops everything from the first "?" onward, so presign query parameters are not stored. For
     * example, "a/b.jpg?sig=1" becomes "a/b.jpg"; a URL without "?" is kept whole.
     */
    public void onAvatarUrlReady(String url) {
        updateUserAvatar(url.split("\\?")[0]);
    }

    /**
     * Selecting avatar 4 happens before the flag is shown, so the record already holds the
     * uploaded URL. Showing the flag switches later taps on the fourth avatar into the
     * select-or-replace behavior of its click handler.
     */
    private void updateUserAvatar(String url) {
        Log.i(TAG, "updateUserAvatar() avatar url: " + url);
        this.uploadUserAvatarUrl = url;
        checkAvatar(4);
        iv_tou4_flag.setVisibility(View.VISIBLE);
    }
}
