/*
 * Lets a user edit one child's profile (English name, gender, birthday, school age and avatar) and
 * sends it to the server on save. The child arrives as Gson JSON, is restored in initData and
 * saved again in onSaveInstanceState, and the form's controls write straight into that single
 * childBean. An avatar is either one of three default URLs fetched from the server, or a custom
 * photo. A custom photo goes from the camera or gallery to the system crop activity writing to
 * cropUri, then on a single background executor through JPEG recompression, a presign request and
 * an HTTP PUT to the signed URL. After a 200 reply the URL without its query becomes the slot-4
 * avatar; saving posts ChildUpdateEvent and closes, and a failed save is retried every second.
 */
package com.fenratia.gkid.ui.user.newest;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.fenratia.gkid.utils.JsonUtils;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.DefaultHeaderInfoRsp;
import com.fenratia.gkid.network.presign.PresignAvatarReq;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.user.ChildUpdateEvent;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.FileUtils;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.widget.OvalImageView;
import com.fenratia.gkid.widget.WheelView;
import com.google.gson.Gson;
import com.guoqi.actionsheet.ActionSheet;
import com.jakewharton.rxbinding3.view.RxView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 修改用户信息页面
 */
public class UpdateUserInfoActivity extends BaseActivity implements ActionSheet.OnActionSheetSelected {

    private static final String TAG = "FirstUserInfoActivity";
    /**
     * Request codes for startActivityForResult; onActivityResult sends camera and gallery results
     * to cropping and the crop result to compression and upload.
     */
    public final static int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    public final static int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    public final static int PHOTO_REQUEST_CUT = 3;// 结果

    /**
     * FileProvider content Uri of photo.jpg in the cache; the camera writes here, and it is the
     * crop input when the camera returns no Uri of its own.
     */
    private Uri photoUri;
    /**
     * file Uri of crop.jpg: the crop activity writes to it and compressAndPrepareUpload reads it
     * back.
     */
    private Uri cropUri;
    /**
     * cropPath is also loaded straight into iv_tou4 as a preview once cropping finishes.
     */
    private String photoPath;
    private String cropPath;

    /**
     * A single thread runs both the compression task and the upload task, so they run in the order
     * they were submitted; onDestroy shuts it down.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * The child being edited; every edit mutates this bean, and updateChildInfo sends its fields.
     */
    private LoginRsp.ChildBean childBean;

    /**
     * The three default avatar URLs; null until getDefaultHeaderInfo receives exactly three, and
     * until then taps on slots 1 to 3 are ignored.
     */
    private List<String> urls;

    /**
     * Avatar URL for slot 4: either the child's existing non-default avatar or the uploaded
     * photo's URL without its query string.
     */
    private String uploadUserAvatarUrl;

    /**
     * Passes the child as Gson JSON under childBeanJson, the same key that initData reads and
     * onSaveInstanceState writes.
     */
    public static void launchWhenLogin(Activity activity, LoginRsp.ChildBean bean) {
        Intent intent = new Intent(activity, UpdateUserInfoActivity.class);
        intent.putExtra("childBeanJson", new Gson().toJson(bean));
        activity.startActivity(intent);
    }

    @Override
    public boolean busRegister() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_update_user_info;
    }

    /**
     * Applies a child posted on the bus: updates the name label and bean, then re-checks the
     * gender button, where anything but F checks M. Checking a button also runs its listener,
     * which writes the gender back into childBean.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(UserInfoUpdateEvent event) {
        tv_english_name.setText(event.childBean.getEnglish_name());
        childBean.setEnglish_name(event.childBean.getEnglish_name());

        if ("F".equals(event.childBean.getGender())) {
            rb_sex_f.setChecked(true);
        } else {
            rb_sex_m.setChecked(true);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A saved state takes priority over the launch intent, so edits survive recreation; with
        // neither, an empty ChildBean is edited.
        String childBeanJson = null;
        if (savedInstanceState != null) {
            childBeanJson = savedInstanceState.getString("childBeanJson");
        } else if (getIntent() != null) {
            childBeanJson = getIntent().getStringExtra("childBeanJson");
        }

        if (!TextUtils.isEmpty(childBeanJson)) {
            childBean = JsonUtils.fromJson(childBeanJson, LoginRsp.ChildBean.class);
        } else {
            childBean = new LoginRsp.ChildBean();
        }
    }

    @Override
    public void setListeners() {
        // Each click stream passes the first click in a one-second window and drops the rest, so a
        // quick double tap cannot save twice or open a screen twice.
        addDisposable(RxView.clicks(iv_back).
                throttleFirst(1, TimeUnit.SECONDS)
                .subscribe((obj) -> {
                    finish();
                }));

        addDisposable(RxView.clicks(tv_save).
                throttleFirst(1, TimeUnit.SECONDS)
                .subscribe((obj) -> {
                    // The English name is the only field checked before saving.
                    if (TextUtils.isEmpty(tv_english_name.getText().toString())) {
                        Toast.makeText(this, "请为宝宝起一个英文名", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    updateChildInfo();
                }));

        addDisposable(RxView.clicks(iv_tou1).
                throttleFirst(1, TimeUnit.SECONDS)
                .subscribe((obj) -> {
                    // checkAvatar reads slots 1 to 3 from urls, so taps wait until the default
                    // avatars have loaded.
                    if (urls != null) {
                        checkAvatar(1);
                    }
                }));

        addDisposable(RxView.clicks(iv_tou2).
                throttleFirst(1, TimeUnit.SECONDS)
                .subscribe((obj) -> {
                    if (urls != null) {
                        checkAvatar(2);
                    }
                }));


        addDisposable(RxView.clicks(iv_tou3).
                throttleFirst(1, TimeUnit.SECONDS)
                .subscribe((obj) -> {
                    if (urls != null) {
                        checkAvatar(3);
                    }
                }));

        addDisposable(RxView.clicks(iv_tou4).
                throttleFirst(1, TimeUnit.SECONDS)
                .subscribe((obj) -> {
                    // Slot 4 opens the photo action sheet when no custom avatar exists yet (flag
                    // hidden) or when the slot is already selected; otherwise the tap only selects
                    // the existing custom avatar.
                    if (iv_tou4_flag.getVisibility() == View.GONE) {
                        ActionSheet.showSheet(this, this, null);
                    } else if (iv_tou4.isSelected()) {
                        ActionSheet.showSheet(this, this, null);
                    } else {
                        checkAvatar(4);
                    }
                }));

        // Only the button being checked writes the gender, so the other button's uncheck callback
        // changes nothing.
        rb_sex_f.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                childBean.setGender("F");
            }
        });

        rb_sex_m.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                childBean.setGender("M");
            }
        });

        addDisposable(RxView.clicks(ll_name).
                throttleFirst(1, TimeUnit.SECONDS)
                .subscribe((obj) -> {
                    // Opens the name editor with the current bean; the edited name is applied
                    // through Event.
                    UpdateUserNameActivity.launchWhenLogin(this, childBean);
                }));

        addDisposable(RxView.clicks(ll_birthday).
                throttleFirst(1, TimeUnit.SECONDS)
                .subscribe((obj) -> {
                    //生日
                    selectBirthday();
                }));

        addDisposable(RxView.clicks(ll_school_age).
                throttleFirst(1, TimeUnit.SECONDS)
                .subscribe((obj) -> {
                    selectSchoolAge();
                }));
    }

    @Override
    public void findViews() {
        super.findViews();

        iv_back = findViewById(R.id.iv_back);
        iv_tou1 = findViewById(R.id.iv_tou1);
        iv_tou2 = findViewById(R.id.iv_tou2);
        iv_tou3 = findViewById(R.id.iv_tou3);
        iv_tou4 = findViewById(R.id.iv_tou4);
        iv_tou4_flag = findViewById(R.id.iv_tou4_flag);
        rb_sex_m = findViewById(R.id.rb_sex_m);
        rb_sex_f = findViewById(R.id.rb_sex_f);
        ll_name = findViewById(R.id.ll_name);
        tv_english_name = findViewById(R.id.tv_english_name);
        ll_birthday = findViewById(R.id.ll_birthday);
        tv_birthday = findViewById(R.id.tv_birthday);
        ll_school_age = findViewById(R.id.ll_school_age);
        tv_school_age = findViewById(R.id.tv_school_age);
        tv_save = findViewById(R.id.tv_save);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a childBean there is nothing to edit, so the screen closes before touching any
        // view.
        if (childBean == null) {
            finish();
            return;
        }

        // Loads the default avatars asynchronously; the avatar selection is applied when they
        // arrive, after the rest of the form below is filled.
        getDefaultHeaderInfo();

        tv_english_name.setText(childBean.getEnglish_name());

        // Any gender other than F, including none, shows as M, and the radio listener then stores
        // M in the bean.
        if ("F".equals(childBean.getGender())) {
            rb_sex_f.setChecked(true);
        } else {
            rb_sex_m.setChecked(true);
        }

        //生日
        Calendar calendar = Calendar.getInstance();
        // A birthday of zero or less counts as unset and defaults to today minus three years. That
        // value is written back so that a save sends it.
        if (childBean.getBirthday() > 0) {
            calendar.setTimeInMillis(childBean.getBirthday());
        } else {
            calendar.add(Calendar.YEAR,-3);
            childBean.setBirthday(calendar.getTimeInMillis());
        }
        // Only year and month are shown, the same precision covertBirthday sends.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        tv_birthday.setText(sdf.format(new Date(childBean.getBirthday())));

        //入学年龄
        String schoolAge = childBean.getSchool_age();
        // Maps older or variant school-age strings onto the four wheel options; any other value,
        // null included, becomes 零基础.
        if ("小于半年".equals(schoolAge) || "零基础".equals(schoolAge)) {
            childBean.setSchool_age("零基础");
        } else if ("半年".equals(schoolAge)) {
            childBean.setSchool_age("半年");
        } else if ("一年".equals(schoolAge)) {
            childBean.setSchool_age("一年");
        } else if ("两年".equals(schoolAge) || "两年以上".equals(schoolAge) || "两年及以上".equals(schoolAge)) {
            childBean.setSchool_age("两年及以上");
        } else {
            childBean.setSchool_age("零基础");
        }

        tv_school_age.setText(childBean.getSchool_age());

        // Both files sit in the cache photo folder under fixed names, so each new photo or crop
        // overwrites the previous one.
        photoPath = FileUtils.createCachePath(this, "photo", "photo.jpg");
        try {
            // The camera app can write only through a FileProvider Uri; the authority is the
            // package name plus .provider and must match the provider declared in the manifest. On
            // failure photoUri stays null.
            photoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(photoPath));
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

    private void getDefaultHeaderInfo() {
        LogUtil.i(TAG, "getDefaultHeaderInfo()");
        addDisposable(NetworkApi.getInstance().
                getDefaultHeaderInfo().
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<DefaultHeaderInfoRsp>() {
                    @Override
                    public void accept(DefaultHeaderInfoRsp rsp) throws Exception {
                        // Any reply other than exactly three URLs is ignored, which leaves urls
                        // null and the default slots unresponsive.
                        if (rsp != null &&
                                rsp.isSuccess() &&
                                rsp.getData() != null &&
                                rsp.getData().getDefault_header_urls() != null &&
                                rsp.getData().getDefault_header_urls().size() == 3) {

                            urls = rsp.getData().getDefault_header_urls();

                            String url = rsp.getData().getDefault_header_urls().get(0);
                            GlideUtils.showCircleImage(iv_tou1, url);

                            String url2 = rsp.getData().getDefault_header_urls().get(1);
                            GlideUtils.showCircleImage(iv_tou2, url2);

                            String url3 = rsp.getData().getDefault_header_urls().get(2);
                            GlideUtils.showCircleImage(iv_tou3, url3);

                            // The child's current avatar picks the slot. A match with a default
                            // URL selects that slot, and any other non-empty URL is treated as a
                            // custom photo in slot 4. An empty avatar selects the first default,
                            // which also writes that URL into childBean.
                            if (childBean != null && !TextUtils.isEmpty(childBean.getAvatar())) {
                                if (url.equals(childBean.getAvatar())) {
                                    checkAvatar(1);
                                } else if (url2.equals(childBean.getAvatar())) {
                                    checkAvatar(2);
                                } else if (url3.equals(childBean.getAvatar())) {
                                    checkAvatar(3);
                                } else {
                                    // Set before checkAvatar(4) because that call copies
                                    // uploadUserAvatarUrl into childBean.
                                    uploadUserAvatarUrl = childBean.getAvatar();
                                    GlideUtils.showCircleImageRefresh(iv_tou4, childBean.getAvatar());
                                    checkAvatar(4);
                                    iv_tou4_flag.setVisibility(View.VISIBLE);
                                }
                            } else {
                                checkAvatar(1);
                            }

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failure is only logged; urls stays null and the default slots do
                        // nothing.
                        LogUtil.e(TAG, throwable);

                    }
                }));
    }

    /**
     * Returns year.month with a 1-based, unpadded month; for example Calendar month index 2 gives
     * the year followed by .3. The day of the month is not included.
     */
    private String covertBirthday(long birthday) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(birthday);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH); // month下标从0开始
        int day = calendar.get(Calendar.DATE);

        return year + "." + (month + 1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the edited bean rather than the launch data, so initData restores in-progress
        // edits.
        if (childBean != null) {
            outState.putString("childBeanJson", new Gson().toJson(childBean));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker, camera and crop results are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 相册数据
            case PHOTO_REQUEST_GALLERY:
                // The gallery's content Uri becomes the crop input; no Uri means nothing to crop.
                if (data != null && data.getData() != null) {
                    startPhotoZoom(data.getData(), cropUri);
                }
                break;
            // 拍照数据
            case PHOTO_REQUEST_TAKEPHOTO:
                // With EXTRA_OUTPUT set, a camera app may return no data intent, or one without a
                // Uri; the photo is then in photoUri.
                if (data == null || data.getData() == null) {
                    startPhotoZoom(photoUri, cropUri);// 将拍的照片进行裁切
                } else {
                    startPhotoZoom(data.getData(), cropUri);// 将拍的照片进行裁切
                }
                break;
            // 处理结果
            case PHOTO_REQUEST_CUT:
                // The bean's avatar is not changed yet; that happens only after the upload
                // succeeds.
                GlideUtils.showCircleImageRefresh(iv_tou4, cropPath);
                compressAndPrepareUpload();
                break;
        }
    }

    /**
     * 上传前压缩一下
     */
    private void compressAndPrepareUpload() {
        // Runs on the executor. It re-encodes the cropped image as JPEG at quality 60 into a new
        // cache file named child id, dash, current millis, .jpg. Then it asks the server to
        // presign a PUT for that name under FOLDER_OTHER and passes the file and signed URL to
        // upload.
        executorService.submit(() -> {
            try {
                // The timestamp gives each new photo its own file and presign name.
                String avatarFileName = childBean.getId() + "-" + System.currentTimeMillis() + ".jpg";
                String folder = FileUtils.createCachePath(this, "photo", avatarFileName);
                // path is both the presign filename and the key used to look up the signed URL in
                // the reply.
                String path = NetworkApi.getInstance().buildPresignFilename(NetworkApi.FOLDER_OTHER, avatarFileName);
                try (InputStream inputStream = getContentResolver().openInputStream(cropUri);
                     FileOutputStream fos = new FileOutputStream(folder)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    // If the crop output can't be decoded, the user is told on the UI thread and
                    // nothing is presigned.
                    if (bitmap == null) {
                        runOnUiThread(() -> Toast.makeText(this, "图片获取失败，请重试", Toast.LENGTH_SHORT).show());
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                }

                PresignAvatarReq.ItemsBean itemsBean = new PresignAvatarReq.ItemsBean();
                itemsBean.setHttp_method("PUT");
                // The content type declared here is the one the PUT in upload sends.
                itemsBean.setContenttype("application/octet-stream");
                itemsBean.setFilename(path);
                List<PresignAvatarReq.ItemsBean> items = new ArrayList<>();
                items.add(itemsBean);
                PresignAvatarReq presignAvatarReq = new PresignAvatarReq();
                presignAvatarReq.setItems(items);

                // The reply is a list of maps keyed by filename; the first map's entry for path is
                // the signed URL.
                addDisposable(NetworkApi.getInstance().presignGeneral(presignAvatarReq).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe((obj) -> {
                            if (obj == null ||
                                    obj.size() <= 0 ||
                                    TextUtils.isEmpty(obj.get(0).get(path))) {
                                Toast.makeText(UpdateUserInfoActivity.this, "服务器通讯异常，请稍后再试", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            upload(folder, obj.get(0).get(path));
                        }, (t) -> {
                            LogUtil.e(TAG, t);
                        }));
            } catch (IOException e) {
                LogUtil.e(TAG, e);
            }
        });
    }

    @Override
    public void onDestroy() {
        // shutdown stops new tasks being accepted; a task already running may still finish.
        executorService.shutdown();
        super.onDestroy();
    }

    @Override
    public void onClick(int which) {
        // Each choice first shows a dialog explaining the permission; its positive button requests
        // the permission and then opens the picker.
        if (100 == which) {
            // 本地相册挑选
            // 这里检查权限
            createAlertDialog2();
        } else if (200 == which) {
            // 激活相机
            // 这里检查权限
            createAlertDialog1();
        }
    }

    /**
     * 相机拍照
     */
    public void takePic() {
        try {
            // The camera needs mounted external storage; the photo is written to photoUri rather
            // than returned in the result intent.
            if (Environment.getExternalStorageState()
                    .equals(android.os.Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent(
                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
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

    /**
     * 本地相册
     */
    public void choosePic() {
        try {
            // Picks an image from the external media store; the result arrives as
            // PHOTO_REQUEST_GALLERY.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    /**
     * 系统截图
     */
    private void startPhotoZoom(Uri uri, Uri outUri) {
        // Asks the system crop activity for a square 640x640 JPEG written to outUri instead of
        // returned as data. The read and write grants let the crop app open the input and write
        // the output. If no app handles the action, the error is logged and nothing else happens.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true); // 去黑边
        intent.putExtra("scaleUpIfNeeded", true); // 去黑边
        // aspectX,aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        try {
            startActivityForResult(intent, PHOTO_REQUEST_CUT);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    public static int getSDKVersionNumber() {
        int sdkVersion;
        try {
            // Parses the SDK string field; a non-numeric value gives 0.
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }

    /**
     * Views bound in findViews. iv_tou1 to iv_tou3 show the default avatars, iv_tou4 shows the
     * custom one, and iv_tou4_flag is shown once a custom avatar exists.
     */
    private LinearLayout ll_birthday, ll_name, ll_school_age;

    private TextView tv_school_age, tv_birthday, tv_english_name, tv_save;

    private ImageView iv_back, iv_tou4_flag;

    private RadioButton rb_sex_m, rb_sex_f;

    private OvalImageView iv_tou1, iv_tou2, iv_tou3, iv_tou4;


    /**
     * Sends every field of childBean, with the birthday reduced to year.month by covertBirthday.
     * On success, listeners are notified and the screen closes.
     */
    private void updateChildInfo() {
        addDisposable(NetworkApi.getInstance()
                .updateChildInfo(childBean.getGender(), childBean.getAvatar(), childBean.getParent_id(), covertBirthday(childBean.getBirthday()), childBean.getSchool_age(), childBean.getEnglish_name())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    // MeFragment refetches the profile on this event, as after AddUserInfoActivity.
                    EventBus.getDefault().post(new ChildUpdateEvent());
                    finish();
                }, t -> {
                    // Any error schedules the same call again after one second, with no attempt
                    // limit, so the screen stays open until a call succeeds.
                    Observable.just("").
                            delay(1000, TimeUnit.MILLISECONDS).
                            observeOn(AndroidSchedulers.mainThread()).
                            subscribe(res -> {
                                updateChildInfo();
                            });
                }));
    }

    /**
     * Draws a blue stroke of width 10 on the chosen slot, clears the others, and stores that
     * slot's URL in childBean. Slots 1 to 3 read urls, so they need the defaults loaded. Slot 4
     * copies uploadUserAvatarUrl, which may still be null. Any other number clears all strokes and
     * leaves the avatar unchanged.
     */
    private void checkAvatar(int selectedAvatar) {
        switch (selectedAvatar) {
            case 1:
                iv_tou1.setStroke(10, 0xFF00B0FF);
                iv_tou2.setStroke(0, 0x00FFFFFF);
                iv_tou3.setStroke(0, 0x00FFFFFF);
                iv_tou4.setStroke(0, 0x00FFFFFF);

                childBean.setAvatar(urls.get(0));
                break;
            case 2:
                iv_tou1.setStroke(0, 0x00FFFFFF);
                iv_tou2.setStroke(10, 0xFF00B0FF);
                iv_tou3.setStroke(0, 0x00FFFFFF);
                iv_tou4.setStroke(0, 0x00FFFFFF);

                childBean.setAvatar(urls.get(1));
                break;
            case 3:
                iv_tou1.setStroke(0, 0x00FFFFFF);
                iv_tou2.setStroke(0, 0x00FFFFFF);
                iv_tou3.setStroke(10, 0xFF00B0FF);
                iv_tou4.setStroke(0, 0x00FFFFFF);

                childBean.setAvatar(urls.get(2));
                break;
            case 4:
                iv_tou1.setStroke(0, 0x00FFFFFF);
                iv_tou2.setStroke(0, 0x00FFFFFF);
                iv_tou3.setStroke(0, 0x00FFFFFF);
                iv_tou4.setStroke(10, 0xFF00B0FF);
                childBean.setAvatar(uploadUserAvatarUrl);
                break;
            default:
                iv_tou1.setStroke(0, 0x00FFFFFF);
                iv_tou2.setStroke(0, 0x00FFFFFF);
                iv_tou3.setStroke(0, 0x00FFFFFF);
                iv_tou4.setStroke(0, 0x00FFFFFF);
                break;

        }
    }

    private void selectSchoolAge() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_bottom_full);
        View view = View.inflate(this, R.layout.dialog_add_user_school_age, null);
        WheelView wheelView = view.findViewById(R.id.wheelView);
        wheelView.setOffset(1);
        List<String> items = new ArrayList<>();
        items.add("零基础");
        items.add("半年");
        items.add("一年");
        items.add("两年及以上");

        wheelView.setItems(items);
        // Preselects the option matching the current label, or the first option when the label is
        // not one of the four.
        int index = items.indexOf(tv_school_age.getText().toString());
        wheelView.setSeletion(index >= 0 ? index : 0);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Each wheel change is written at once, so OK only closes the dialog and there is
                // no cancel path.
                childBean.setSchool_age(item);
                tv_school_age.setText(item);
            }
        });

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        view.findViewById(R.id.tv_ok).setOnClickListener((obj) -> {
            dialog.dismiss();
        });

        dialog.show();
        WindowManager.LayoutParams lp;
        lp = dialog.getWindow().getAttributes();
        // The dialog window gets a fixed size of 293 by 400 dp once it is shown.
        lp.width = DisplayUtil.dp2px(this, 293f);
        lp.height = DisplayUtil.dp2px(this, 400f);
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * 通过反射修改DatePicker中各NumberPicker分隔线的颜色
     * @param picker 需要改变颜色的picker
     * @param color  颜色
     */
    public void setDatePickerDividerColor(DatePicker picker, int color) {
        try {
            // Treats the first child of the picker's first child as the row of NumberPickers, so
            // the casts depend on that layout. Each picker's private mSelectionDivider is replaced
            // with a solid drawable of the given color.
            LinearLayout mSpinners = (LinearLayout) ((LinearLayout) picker.getChildAt(0)).getChildAt(0);
            for (int j = 0; j < mSpinners.getChildCount(); j++) {
                NumberPicker np = (NumberPicker) mSpinners.getChildAt(j);
                Field[] pickerFields = NumberPicker.class.getDeclaredFields();
                for (Field pf : pickerFields) {
                    if (pf.getName().equals("mSelectionDivider")) {
                        pf.setAccessible(true);
                        try {
                            pf.set(np, new ColorDrawable(color));
                        } catch (IllegalArgumentException e) {
                            LogUtil.e(TAG, e);
                        } catch (Resources.NotFoundException e) {
                            LogUtil.e(TAG, e);
                        } catch (IllegalAccessException e) {
                            LogUtil.e(TAG, e);
                        }
                        // Only one field has this name, so the search stops at the first match.
                        break;
                    }
                }
            }
        } catch (SecurityException e) {
            LogUtil.e(TAG, e);
        }
    }

    private void selectBirthday() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_bottom_full);
        View view = View.inflate(this, R.layout.dialog_add_user_birthday, null);
        builder.setView(view);
        DatePicker datePicker = view.findViewById(R.id.datePicker);
        setDatePickerDividerColor(datePicker, getResources().getColor(R.color.blue));
        // Birthdays can be chosen from thirty years ago up to today.
        datePicker.setMaxDate(new Date().getTime());

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -30);
        datePicker.setMinDate(calendar.getTimeInMillis());

        try {
            int versionNumber = getSDKVersionNumber();
            // Hides the third child of the spinner row, which sits one level deeper when the SDK
            // version is above 14. Nothing is hidden for versions 11 to 14, and failures are only
            // logged.
            if (versionNumber < 11) {
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            } else if (versionNumber > 14) {
                ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0))
                        .getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }

        final AlertDialog dialog = builder.create();
        dialog.show();
        WindowManager.LayoutParams lp;
        lp = dialog.getWindow().getAttributes();
        lp.width = DisplayUtil.dp2px(this, 293f);
        lp.height = DisplayUtil.dp2px(this, 400f);
        dialog.getWindow().setAttributes(lp);
        view.findViewById(R.id.tv_ok).setOnClickListener((obj) -> {
            dialog.dismiss();
        });

        Calendar tmp = Calendar.getInstance();
        // Same default as onCreate: an unset birthday becomes today minus three years and is
        // stored in the bean.
        if (childBean.getBirthday() > 0) {
            tmp.setTimeInMillis(childBean.getBirthday());
        } else {
            tmp.add(Calendar.YEAR, -3);
            childBean.setBirthday(tmp.getTimeInMillis());
        }
        int year = tmp.get(Calendar.YEAR);
        int month = tmp.get(Calendar.MONTH);
        int day = tmp.get(Calendar.DATE);

        // Each date change writes the birthday and label at once, so OK only closes the dialog.
        // Calendar.set keeps the current time of day, and the day is stored even though the label
        // shows only year and month.
        datePicker.init(year, month, day, (view1, year1, month1, dayOfMonth) -> {
            Calendar calendar1 = Calendar.getInstance();
            calendar1.set(year1, month1, dayOfMonth);
            childBean.setBirthday(calendar1.getTimeInMillis());
            tv_birthday.setText(String.valueOf(year1 + "年" + (month1 + 1) + "月"));

        });
    }

    public void requestPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // Requests storage and camera together when either is missing. RxPermissions emits true
        // only when every requested permission is granted, and only then does the camera open.
        if (!rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) || !rxPermissions.isGranted(Manifest.permission.CAMERA
        )) {
            addDisposable(rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (aBoolean) {
                        takePic();
                    }
                }
            }));
        } else {
            takePic();
        }
    }

    public void requestStoragePermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // Same flow for the gallery, which needs only storage.
        if (!rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE
        )) {
            addDisposable(rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (aBoolean) {
                        choosePic();
                    }
                }
            }));
        } else {
            choosePic();
        }
    }

    /**
     * 创建AlertDialog
     */
    private void createAlertDialog1() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("权限申请");
        // Shown before the camera permission request; the positive button starts the request, and
        // cancel just closes the dialog.
        dialog.setMessage("拍照需要访问相机，是否去授权");
        dialog.setPositiveButton("去授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermission();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * 创建AlertDialog
     */
    private void createAlertDialog2() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("权限申请");
        // Shown before the storage permission request for the gallery.
        dialog.setMessage("获取相册需要访问存储，是否去授权");
        dialog.setPositiveButton("去授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestStoragePermission();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Returns the activity's own label and bean, not copies, so a caller that changes them changes
     * this screen's state.
     */
    public static TextView getTvSchoolAge(UpdateUserInfoActivity activity) {
        return activity.tv_school_age;
    }

    public static LoginRsp.ChildBean getChildBean(UpdateUserInfoActivity activity) {
        return activity.childBean;
    }

    private void updateUserAvatar(String s) {
        Log.i(TAG, "updateUserAvatar()");
        // The uploaded URL becomes the custom avatar. checkAvatar(4) selects it and writes it into
        // childBean, and the flag marks that slot 4 now holds a custom photo.
        uploadUserAvatarUrl = s;
        checkAvatar(4);
        iv_tou4_flag.setVisibility(View.VISIBLE);
    }

    /**
     * 发送图片到服务器
     */
    private void upload(String filename, String url) {
        // The request is built on the executor, but OkHttp's enqueue sends it and calls back on
        // its own thread, so a 200 reply hops to the UI thread. Other statuses and failures are
        // only logged, and the bean's avatar stays unchanged.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                File imageFile = new File(filename);

                try {
                    OkHttpClient client = new OkHttpClient();

                    // Sends the compressed file as the raw body with the same octet-stream type
                    // that the presign request declared.
                    RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), imageFile);

                    Request request = new Request.Builder().
                            url(url).
                            put(body).
                            build();
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            LogUtil.e(TAG, new Throwable(e));
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                if (response.code() == 200) {
                                    runOnUiThread(() -> onAvatarUploaded(url));
                                }
                            } finally {
                                // The response is closed in every case so its connection is
                                // released.
                                response.close();
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtil.e(TAG, e);
                }
            }
        });
    }

    public void onAvatarUploaded(String result) {
        // Drops everything after the first question mark: for example base?signature gives base,
        // the file's address without signing parameters.
        String[] url = result.split("\\?");

        updateUserAvatar(url[0]);
    }
}
