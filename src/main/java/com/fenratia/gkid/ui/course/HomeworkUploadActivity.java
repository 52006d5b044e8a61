/*
 * Shows one homework photo at a time, lets it be retaken, and either moves on to another page or
 * uploads all pages and submits them. Each page is its own instance: it receives the shared
 * PhotoList and a new photo from its launcher, adds the photo, and on Next starts a fresh instance
 * with the same list plus the next photo under REQUEST_CODE. The last instance presigns,
 * compresses and PUTs every photo, then submits the resulting URLs for the schedule. On success it
 * returns RESULT_OK, and each earlier instance answers REQUEST_CODE the same way, unwinding the
 * stack back to the first launcher. Retaking replaces the last list entry in place, as chosen by
 * replaceModel.
 */
package com.fenratia.gkid.ui.course;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.presign.PresignAvatarReq;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.FileUtils;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.ImageUtils;
import com.fenratia.gkid.utils.LogManager;
import com.guoqi.actionsheet.ActionSheet;
import com.jakewharton.rxbinding3.view.RxView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Response;

public class HomeworkUploadActivity extends BaseActivity implements ActionSheet.OnActionSheetSelected {

    private static String TAG = "HomeworkUploadActivity";

    /**
     * Camera and gallery request codes for this screen's own intents.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_GALLERY = 2;

    /**
     * Request code for chained pages; it equals the 16 that HomeworkActivity uses.
     */
    public static final int REQUEST_CODE = 16;

    private String scheduleId;
    /**
     * Photos gathered so far, passed from page to page as a Serializable extra.
     */
    private PhotoList list;

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_remake;
    private TextView tv_finish;
    private ImageView iv_photo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_upload_homework;
    }

    /**
     * onCreate adds photo to list, so the caller passes the list without the new photo.
     */
    public static void launchForResult(Activity activity, String scheduleId, PhotoList list, PhotoList.Photo photo, int requestCode) {
        Intent intent = new Intent(activity, HomeworkUploadActivity.class);
        intent.putExtra("schedule_id", scheduleId);
        intent.putExtra("list", list);
        intent.putExtra("photo", photo);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        scheduleId = intent.getStringExtra("schedule_id");
        // A photo returned to a recreated screen still finds its name, path and mode.
        if (savedInstanceState != null) {
            photoName = savedInstanceState.getString("photoName");
            photoPath = savedInstanceState.getString("photoPath");
            replaceModel = savedInstanceState.getBoolean("replaceModel");
        }
        // The list comes from the intent rather than the saved state, and the photo extra is then
        // added to it.
        list = (PhotoList) intent.getSerializableExtra("list");

        PhotoList.Photo photo = (PhotoList.Photo) intent.getSerializableExtra("photo");
        list.add(photo);

        // The title shows the 1-based page both through getIndexString and as a number, out of
        // getTotalSize; index 0 with a total of 3 formats with "一", 1 and 3.
        int index = list.getCurrentIndex();
        setToolbarTitle(String.format(
                getString(R.string.title_take_photo),
                getIndexString(index + 1),
                index + 1,
                list.getTotalSize()
        ));

        // This check runs after the title and the add, so a missing schedule id still shows a
        // title but leaves the preview and button unset.
        if (list.isEmpty() || TextUtils.isEmpty(scheduleId)) {
            LogManager.e(TAG, "Data is empty");
            return;
        }

        // The current photo is previewed with 20dp rounded corners.
        photo = list.getCurrentPhoto();
        GlideUtils.showRoundImage(iv_photo, photo.getFilePath(), DisplayUtil.dp2px(this, 20f));

        // hasNext decides whether the bottom button means Next, which opens the sheet for another
        // page, or Upload, which starts the submit chain.
        if (list.hasNext()) {
            tv_finish.setText(R.string.text_next);
            tv_finish.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.mipmap.icn_next));
        } else {
            tv_finish.setText(R.string.text_upload);
            tv_finish.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.mipmap.icn_upload));
        }
    }

    @Override
    public final void findViews() {
        super.findViews();

        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_remake = findViewById(R.id.tv_remake);
        tv_finish = findViewById(R.id.tv_finish);
        iv_photo = findViewById(R.id.iv_photo);
    }

    @Override
    public final void setListeners() {
        super.setListeners();

        // Back closes this page without RESULT_OK, so the previous page only logs the result code
        // and stays open.
        addDisposable(
                RxView.clicks(iv_back)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(o -> finish())
        );

        addDisposable(
                RxView.clicks(tv_remake)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(o -> {
                            // Retake: the next camera or gallery result replaces the last photo on
                            // this page instead of opening a new page.
                            replaceModel = true;
                            ActionSheet.showSheet(this, this, null);
                        })
        );

        addDisposable(
                RxView.clicks(tv_finish)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(o -> {
                            if (list.hasNext()) {
                                replaceModel = false;
                                ActionSheet.showSheet(this, this, null);
                            } else {
                                // Each photo from list.resetName() goes through upload, the URLs
                                // are collected into one list, and homeworkSubmit runs with the
                                // schedule id only after every upload has emitted. Any failed
                                // upload ends the chain in the error handler, which toasts its
                                // message.
                                addDisposable(
                                        Observable.fromIterable(list.resetName())
                                                .flatMap((Function<PhotoList.Photo, ObservableSource<String>>) photo -> upload(photo.getFileName(), photo.getFilePath()))
                                                .collect(() -> new ArrayList<String>(list.size()), (BiConsumer<ArrayList<String>, String>) ArrayList::add)
                                                .flatMapObservable((Function<ArrayList<String>, ObservableSource<Response<Void>>>) urls -> NetworkApi.getInstance().homeworkSubmit(scheduleId, urls))
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(voidResponse -> {
                                                    // A submit response that is not 2xx shows the
                                                    // failure toast and keeps the page open, so Upload
                                                    // can be pressed again.
                                                    boolean isOk = voidResponse.isSuccessful();
                                                    LogManager.i(TAG, "HomeworkSubmit return " + isOk);
                                                    Toast.makeText(HomeworkUploadActivity.this,
                                                            isOk ? R.string.tips_upload_success : R.string.tips_upload_failure,
                                                            Toast.LENGTH_SHORT).show();
                                                    if (isOk) {
                                                        HomeworkUploadActivity.this.setResult(Activity.RESULT_OK);
                                                        HomeworkUploadActivity.this.finish();
                                                    }

                                                }, throwable -> {
                                                    Toast.makeText(HomeworkUploadActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                                })
                                );
                            }
                        })
        );
    }

    /**
     * Writes the title into tv_title from this screen's layout.
     */
    @Override
    public final void setToolbarTitle(String title) {
        tv_title.setText(title);
    }

    /**
     * As in HomeworkActivity, 200 leads to takePic and 100 to choosePic through requestPermission,
     * after choosing a UUID name, a cache path and its FileProvider uri.
     */
    @Override
    public void onClick(int actionSheetId) {
        switch (actionSheetId) {
            case 200:
                photoName = UUID.randomUUID().toString().toUpperCase();
                photoPath = FileUtils.createCachePath(HomeworkUploadActivity.this, "homework", photoName);
                photoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(photoPath));
                requestPermission(true);
                break;
            case 100:
                photoName = UUID.randomUUID().toString().toUpperCase();
                photoPath = FileUtils.createCachePath(HomeworkUploadActivity.this, "homework", photoName);
                photoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(photoPath));
                requestPermission(false);
                break;
            default:
                break;
        }
    }

    /**
     * True when the next result retakes the last photo, false when it adds a page; saved with the
     * photo fields because the camera app can outlive this activity.
     */
    private boolean replaceModel = false;

    private String photoName;
    private String photoPath;
    private Uri photoUri;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoName", photoName);
        outState.putString("photoPath", photoPath);
        outState.putBoolean("replaceModel", replaceModel);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and a later page closed by back end here and are only logged.
        if (Activity.RESULT_OK != resultCode) {
            LogManager.e(TAG, "onActivityResult() result code = " + resultCode);
            return;
        }

        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                // Replace mode swaps the last list entry and refreshes this page's preview;
                // otherwise a new page is pushed with the same list and the new photo.
                if (replaceModel) {
                    list.replaceLast(new PhotoList.Photo(photoName, photoPath));
                    GlideUtils.showRoundImage(iv_photo, photoPath, DisplayUtil.dp2px(this, 20f));
                } else {
                    HomeworkUploadActivity.launchForResult(this,
                            scheduleId,
                            list,
                            new PhotoList.Photo(photoName, photoPath),
                            REQUEST_CODE);
                }
                break;
            case REQUEST_GALLERY:
                Uri uri = data == null ? null : data.getData();
                if (uri == null) {
                    LogManager.i(TAG, "Data error");
                    return;
                }

                // Resolves the picked content uri to a file path; photoName keeps the UUID from
                // onClick.
                photoPath = FileUtils.getRealFilePath(this, uri);
                if (replaceModel) {
                    list.replaceLast(new PhotoList.Photo(photoName, photoPath));
                    GlideUtils.showRoundImage(iv_photo, photoPath, DisplayUtil.dp2px(this, 20f));
                } else {
                    HomeworkUploadActivity.launchForResult(this,
                            scheduleId,
                            list,
                            new PhotoList.Photo(photoName, photoPath),
                            REQUEST_CODE);
                }

                break;
            // A later page submitted successfully, so this page passes RESULT_OK back and closes
            // too.
            case REQUEST_CODE:
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }

    }

    /**
     * Same flow as in HomeworkActivity: true opens the camera, false the gallery; without both
     * grants it asks for storage and camera together and does nothing if either is denied.
     */
    public void requestPermission(boolean isChoose) {
        RxPermissions permissions = new RxPermissions(this);
        if (permissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) && permissions.isGranted(Manifest.permission.CAMERA)) {
            if (isChoose) {
                takePic();
            } else {
                choosePic();
            }

            return;
        }

        addDisposable(
                permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        .subscribe(isAllow -> {
                            if (isAllow) {
                                //执行读存储卡操作
                                if (isChoose) {
                                    takePic();
                                } else {
                                    choosePic();
                                }
                            }
                        })
        );
    }

    /**
     * 拍照
     */
    public void takePic() {
        // Needs mounted external storage; the camera writes straight to photoUri and reports under
        // REQUEST_TAKE_PHOTO.
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri); // 指定图片输出地址

        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }


    /**
     * 从相册中取
     */
    public void choosePic() {
        // Picks one image from external media; its uri comes back under REQUEST_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Presigns a PUT for one file name. Inside map, it decodes the photo through getSmallBitmap
     * with 1024 and 1024, rotates it by readPictureDegree's angle, writes a JPEG copy at quality
     * 60 and PUTs that copy to the presigned URL. It emits the URL without its query string, so
     * "base?sig" becomes "base", and every failure surfaces as UploadException.
     */
    private Observable<String> upload(String name, String path) {
        PresignAvatarReq.ItemsBean item = new PresignAvatarReq.ItemsBean();
        item.setHttp_method("PUT");
        item.setContenttype("application/octet-stream");
        item.setFilename(name);

        List<PresignAvatarReq.ItemsBean> items = new ArrayList<>();
        items.add(item);

        PresignAvatarReq req = new PresignAvatarReq();
        req.setItems(items);

        return NetworkApi.getInstance().presignGeneral(req)
                .map(presignAvatarRsps -> {
                    // The presign answer must be a non-empty list whose first entry maps this file
                    // name to a URL.
                    if (presignAvatarRsps == null || presignAvatarRsps.isEmpty()) {
                        LogManager.i(TAG, "Presign response error");
                        throw new UploadException("Presign response error");
                    }

                    String url = presignAvatarRsps.get(0).get(name);
                    if (TextUtils.isEmpty(url)) {
                        LogManager.i(TAG, "Presign url error");
                        throw new UploadException("Presign response error");
                    }

                    try {
                        Bitmap bm = ImageUtils.getSmallBitmap(path, 1024, 1024);
                        int degree = ImageUtils.readPictureDegree(path);
                        if (degree != 0) {
                            bm = ImageUtils.rotateBitmap(bm, degree);
                        }

                        // The compressed copy goes beside the source with "_CACHE" appended, so
                        // the source file is left as it is.
                        String targetPath = path + "_CACHE";
                        try (FileOutputStream out = new FileOutputStream(targetPath)) {
                            bm.compress(Bitmap.CompressFormat.JPEG, 60, out);
                        }

                        // execute() blocks, so the PUT runs on whichever thread delivers the
                        // presign result; the status is read after close, since isSuccessful and
                        // code stay available on the closed response.
                        OkHttpClient httpClient = new OkHttpClient();
                        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), new File(targetPath));
                        Request request = new Request.Builder().url(url).put(requestBody).build();

                        okhttp3.Response response = httpClient.newCall(request).execute();
                        LogManager.i(TAG, "homework pic(" + name + ") upload: " + response.isSuccessful());
                        response.close();

                        if (!response.isSuccessful()) {
                            throw new UploadException("Upload failure: " + response.code());
                        } else {
                            // Splitting on "?" keeps only the part before the query, which is the
                            // URL that gets submitted.
                            String[] ss = url.split("\\?");
                            return ss.length > 0 ? ss[0] : url;
                        }
                    } catch (Exception e) {
                        // Any exception, including the status failure thrown just above, becomes
                        // an UploadException that carries its message.
                        throw new UploadException("Upload failure: " + e.getMessage());
                    }
                });

    }

    /**
     * Maps 1 to 10 to the Chinese numerals used in the title; other values fall back to their
     * digits, e.g. 11 gives "11".
     */
    private String getIndexString(int index) {
        switch (index) {
            case 1:
                return "一";
            case 2:
                return "二";
            case 3:
                return "三";
            case 4:
                return "四";
            case 5:
                return "五";
            case 6:
                return "六";
            case 7:
                return "七";
            case 8:
                return "八";
            case 9:
                return "九";
            case 10:
                return "十";
            default:
                return String.valueOf(index);
        }
    }

}
