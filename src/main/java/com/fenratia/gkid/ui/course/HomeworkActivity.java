/*
 * Shows one scheduled lesson's homework for the current child and lets the child photograph or
 * pick a first answer page, which is handed to HomeworkUploadActivity. loadData fetches the
 * Homework by schedule id, and updateUI switches between a not-submitted placeholder and a grid of
 * submitted solution URLs. The placeholder and the submit-again button open an action sheet; the
 * choice goes through requestPermission to takePic or choosePic, and onActivityResult forwards the
 * result with request code 16. When the upload screen answers that code with RESULT_OK, the
 * homework is reloaded and a CourseHomeworkEvent is posted. photoName, photoPath and homework
 * survive recreation, and the cached photo folder is deleted on destroy.
 */
package com.fenratia.gkid.ui.course;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.Homework;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.FileUtils;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.LogManager;
import com.fenratia.gkid.widget.ShowView;
import com.guoqi.actionsheet.ActionSheet;
import com.jakewharton.rxbinding3.view.RxView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class HomeworkActivity extends BaseActivity implements ActionSheet.OnActionSheetSelected {

    private static String TAG = "HomeworkActivity";

    /**
     * Request codes for the camera and gallery intents; the upload screen's result comes back
     * separately under 16.
     */
    private static final int PHOTO_REQUEST_TAKE_PHOTO = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;

    /**
     * Read from the launch intent; it keys both the homework fetch and each upload screen started
     * from here.
     */
    private String scheduleId;

    private ImageView iv_avatar;

    private TextView tv_name;
    private TextView tv_week;
    private TextView tv_week_2;
    private TextView tv_status;
    private TextView tv_time;
    private LinearLayout ll_empty;
    private ShowView sv_answer;
    private TextView tv_look_answer;
    private TextView tv_submit_again;

    /**
     * onCreate reads the id back under the same "schedule_id" key, and an empty id leaves the
     * screen without data.
     */
    public static void launch(Context context, @NotNull String scheduleId) {
        Intent intent = new Intent(context, HomeworkActivity.class);
        intent.putExtra("schedule_id", scheduleId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_homework;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(getString(R.string.title_homework));
        scheduleId = getIntent().getStringExtra("schedule_id");
        // A photo returned to a recreated screen still finds its name, path and homework.
        if (savedInstanceState != null) {
            photoName = savedInstanceState.getString("photoName");
            photoPath = savedInstanceState.getString("photoPath");
            homework = (Homework) savedInstanceState.getSerializable("homework");
        }
        // Without a schedule id no request is made and the views keep their layout defaults.
        if (TextUtils.isEmpty(scheduleId)) {
            LogManager.e(TAG, "scheduleId is empty");
            return;
        }

        loadData();
    }

    @Override
    public void onDestroy() {
        clearHomework();
        super.onDestroy();
    }

    /**
     * Deletes the "homework" cache folder, which is where onClick puts new photos, on the io
     * scheduler. The subscription is not handed to addDisposable, so the delete is left to run
     * after the screen goes away.
     */
    private void clearHomework() {
        Observable
                .create((ObservableOnSubscribe<Boolean>) e -> {
                    String path = FileUtils.createCachePath(HomeworkActivity.this, "homework");
                    boolean isClean = FileUtils.deleteDirectory(path);
                    e.onNext(isClean);
                    e.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .subscribe(
                        aBoolean -> LogManager.i(TAG, "clearHomework() return " + aBoolean),
                        throwable -> LogManager.e(TAG, "clearHomework() ", throwable)
                );

    }

    @Override
    public final void findViews() {
        super.findViews();

        iv_avatar = findViewById(R.id.iv_avatar);
        tv_name = findViewById(R.id.tv_name);
        tv_week = findViewById(R.id.tv_week);
        tv_week_2 = findViewById(R.id.tv_week_2);
        tv_status = findViewById(R.id.tv_status);
        tv_time = findViewById(R.id.tv_time);
        ll_empty = findViewById(R.id.ll_empty);
        sv_answer = findViewById(R.id.sv_answer);
        tv_look_answer = findViewById(R.id.tv_look_answer);
        tv_submit_again = findViewById(R.id.tv_submit_again);
    }

    @Override
    public final void setListeners() {
        super.setListeners();

        // A tap on the placeholder needs a loaded homework with at least one answer, or only a
        // toast shows; throttleFirst drops further taps within one second.
        addDisposable(
                RxView.clicks(ll_empty)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(o -> {
                            if (homework == null
                                    || homework.getAnswers() == null
                                    || homework.getAnswers().isEmpty()) {
                                Toast.makeText(HomeworkActivity.this, R.string.tips_no_answer, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            ActionSheet.showSheet(this, this, null);

                        })
        );

        // Same guard as the placeholder but silent; updateUI shows this button only once solutions
        // exist.
        addDisposable(
                RxView.clicks(tv_submit_again)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(o -> {
                            if (homework == null || homework.getAnswers() == null || homework.getAnswers().isEmpty()) {
                                return;
                            }

                            ActionSheet.showSheet(this, this, null);

                        })
        );

        addDisposable(
                RxView.clicks(tv_look_answer)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(o -> {
                            // homework can still be null before loadData answers, so it is checked
                            // before its solutions are read.
                            List<Homework.Solutions> solutions = homework == null ? null : homework.getChild_solutions();
                            if (solutions == null || solutions.size() == 0) {
                                Toast.makeText(HomeworkActivity.this, R.string.tips_no_upload_answer, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            AnswerActivity.launch(HomeworkActivity.this, homework);
                        })
        );
    }

    /**
     * Sheet id 200 ends in takePic and 100 in choosePic, through requestPermission's flag. Both
     * first pick an upper-case UUID name, a path under the "homework" cache folder, and a
     * FileProvider uri for the camera to write into; the gallery result later replaces photoPath
     * but keeps the name.
     */
    @Override
    public void onClick(int actionSheetId) {
        switch (actionSheetId) {
            case 200:
                photoName = UUID.randomUUID().toString().toUpperCase();
                photoPath = FileUtils.createCachePath(HomeworkActivity.this, "homework", photoName);
                photoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(photoPath));
                requestPermission(true);
                break;
            case 100:
                photoName = UUID.randomUUID().toString().toUpperCase();
                photoPath = FileUtils.createCachePath(HomeworkActivity.this, "homework", photoName);
                photoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(photoPath));
                requestPermission(false);
                break;
            default:
                break;
        }

    }

    /**
     * The photo being captured or picked: set in onClick, read in onActivityResult, and saved in
     * onSaveInstanceState because the camera app can outlive this activity.
     */
    private String photoName;
    private String photoPath;
    private Uri photoUri;

    /**
     * Latest homework from loadData; null until the first response arrives.
     */
    private Homework homework;

    /**
     * Keys match those read back in onCreate; homework is stored as a Serializable.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoName", photoName);
        outState.putString("photoPath", photoPath);
        outState.putSerializable("homework", homework);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogManager.i(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "]");

        // A cancelled camera or gallery and an upload screen closed without success all return
        // here unchanged.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        Uri uri = data == null ? null : data.getData();
        // Gallery results need both a picked uri and a loaded homework.
        boolean isRightData = (uri != null & homework != null);

        switch (requestCode) {
            // The camera writes to the photoUri given in onClick, so no data intent is needed and
            // the photo is described by photoName and photoPath. The PhotoList is built from the
            // answer count, e.g. 3 answers pass new PhotoList(3).
            case PHOTO_REQUEST_TAKE_PHOTO:
                if (homework == null || homework.getAnswers() == null) {
                    LogManager.i(TAG, "Data error");
                    return;
                }

                HomeworkUploadActivity.launchForResult(this,
                        scheduleId,
                        new PhotoList(homework.getAnswers().size()),
                        new PhotoList.Photo(photoName, photoPath),
                        16);
                break;
            case PHOTO_REQUEST_GALLERY:
                if (!isRightData || homework.getAnswers() == null) {
                    LogManager.i(TAG, "Data error");
                    return;
                }

                // Resolves the picked content uri to a file path; photoName stays the UUID chosen
                // in onClick.
                photoPath = FileUtils.getRealFilePath(this, uri);
                HomeworkUploadActivity.launchForResult(this,
                        scheduleId,
                        new PhotoList(homework.getAnswers().size()),
                        new PhotoList.Photo(photoName, photoPath),
                        16);
                break;
            // 16 equals HomeworkUploadActivity.REQUEST_CODE and arrives with RESULT_OK only after
            // a successful submit, so the homework is fetched again and other screens are told
            // through EventBus.
            case 16:
                loadData();

                EventBus.getDefault().post(new CourseHomeworkEvent(scheduleId, true));
                break;
        }

    }

    /**
     * Needs a logged-in child from App, or nothing is fetched. The response is observed on the
     * main thread, stored in the field and drawn by updateUI; errors are only logged.
     */
    private void loadData() {
        LogManager.i(TAG, "loadData()");
        final LoginRsp.ChildBean child = App.getInstance().getChild();
        if (child == null) {
            return;
        }

        addDisposable(
                NetworkApi.getInstance().getHomework(scheduleId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(homework -> {
                            // The lambda parameter shadows the field, hence the qualified
                            // assignment.
                            HomeworkActivity.this.homework = homework;
                            updateUI(homework, child);
                        }, throwable -> LogManager.e(TAG, "loadData()", throwable))
        );
    }

    /**
     * Fills the header from the child and the homework's course order, then picks one of two
     * states from getChild_solutions.
     */
    private void updateUI(Homework homework, LoginRsp.ChildBean child) {
        GlideUtils.showCircleImage(iv_avatar, child.getAvatar());
        tv_name.setText(child.getEnglish_name());
        String week = getWeekString(homework.getCourse_order());
        tv_week.setText(week);
        tv_week_2.setText(week);

        List<Homework.Solutions> solutions = homework.getChild_solutions();
        // Not submitted: red status, gray answer button, no resubmit button, and today's month and
        // day with dashes in place of the clock.
        if (solutions == null || solutions.size() == 0) {
            tv_status.setText(R.string.text_no_submit);
            tv_status.setTextColor(0xFFFF4242);
            tv_look_answer.setBackgroundResource(R.drawable.bg_btn_gray);
            tv_submit_again.setVisibility(View.GONE);
            tv_time.setText(new SimpleDateFormat("MM.dd --:--:--").format(new Date(System.currentTimeMillis())));
            ll_empty.setVisibility(View.VISIBLE);
            sv_answer.setVisibility(View.INVISIBLE);

        } else {
            tv_status.setText(R.string.text_submitted);
            tv_status.setTextColor(0xFF00ACFF);
            tv_look_answer.setBackgroundResource(R.drawable.bg_btn_blue);
            tv_submit_again.setVisibility(View.VISIBLE);
            // getCreated_time is read as milliseconds since the epoch, as Date expects.
            tv_time.setText(new SimpleDateFormat("MM.dd HH:mm:ss").format(new Date(homework.getCreated_time())));
            ll_empty.setVisibility(View.INVISIBLE);
            sv_answer.setVisibility(View.VISIBLE);
            // Copies each solution URL, in list order, for ShowView.
            String[] urls = new String[solutions.size()];
            for (int i = 0; i < urls.length; i++) {
                urls[i] = solutions.get(i).getUrl();
            }
            sv_answer.setData(urls);
        }

    }

    /**
     * isChoose true opens the camera, false the gallery. With storage and camera both granted it
     * acts at once; otherwise it asks for both, and RxPermissions emits true only when every
     * requested permission is granted, so a denial does nothing.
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
        // Needs mounted external storage; otherwise a toast shows and no camera starts.
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // Lets the camera app use the FileProvider uri it is told to write to.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri); // 指定图片输出地址

        startActivityForResult(intent, PHOTO_REQUEST_TAKE_PHOTO);
    }


    /**
     * 从相册中取
     */
    public void choosePic() {
        // Picks one image from external media; its uri comes back under PHOTO_REQUEST_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * Reads the last six digits of the course order as two three-digit groups: 1002003 gives "002"
     * and "003", which print as "W2D3". Fewer than seven digits give an empty string.
     */
    private String getWeekString(int order) {
        String orderStr = String.valueOf(order);
        if (orderStr.length() < 7) {
            return "";
        }

        return "W" +
                Integer.valueOf(orderStr.substring(orderStr.length() - 6, orderStr.length() - 3)) +
                "D" +
                Integer.valueOf(orderStr.substring(orderStr.length() - 3));
    }

}
