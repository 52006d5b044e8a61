/*
 * Runs the weekend quiz screen: it shows the user's best score, and on a start tap it asks for
 * confirmation and permissions, fetches the quiz schedule and launches the lesson in the player
 * activity. Control flows setListeners → createAlertDialog1 → requestPermission → goToQuiz →
 * loadLesson, where the saved lesson file and the user JSON are zipped before the launch. Two
 * timestamps are shared across these steps: lastLaunchUnity, set in loadLesson, and
 * lastExitLessonTime, set through onUnityExit. Together they stop a relaunch within 10 seconds.
 * When the player returns, onActivityResult refreshes the score, resumes downloads, uploads any
 * stored lesson record, shows a toast for known result codes and uploads a log line.
 */
package com.fenratia.gkid.ui.course;

import ai.selnetix.gogokidz.UnityPlayerActivity;
import ai.selnetix.gogokidz.UnityPlayerBaseActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.gkid.ui.course.handlers.ClearCacheRunnable;
import app.gkid.ui.course.handlers.LessonFileSaver;
import app.gkid.ui.course.handlers.LessonAssetFlatMapper;
import app.gkid.ui.course.handlers.RankingClickListener;
import app.gkid.ui.course.handlers.ScheduleModuleMapper;
import app.gkid.ui.course.handlers.PermissionSettingsClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.eventtrack.StartCourseEvent;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.WeekendQuizUserInfoRsp;
import com.fenratia.gkid.network.user.LessonBody;
import com.fenratia.gkid.network.user.LessonModule;
import com.fenratia.gkid.ui.AutoUpdateManager;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.unity.LessonRecorder;
import com.fenratia.gkid.utils.BuildConfigHelper;
import com.fenratia.gkid.utils.CourseDownloadHelper;
import com.fenratia.gkid.utils.CourseNetworkHelper;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.DownloadManager;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.LogManager;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.ProcessUtils;
import com.fenratia.gkid.utils.UnityUriUtils;
import com.fenratia.gkid.utils.UploadInfoHelper;
import com.fenratia.gkid.utils.WindowUtil;
import com.jakewharton.rxbinding3.view.RxView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class QuizActivity extends BaseActivity {
  private ImageView iv_start;
  private TextView tv_score;
  private ImageView iv_ranking;
  /**
   * Time in milliseconds of the last launch attempt that passed the 10-second check. It stays 0
   * until then and is reset to 0 whenever that attempt is aborted, so the next tap is not blocked.
   */
  private long lastLaunchUnity = 0;
  private static final String KEY_LESSON_CACHE_PATH = "lesson";
  private static final String KEY_CONFIG_CACHE_PATH = "config";
  public static final int defaultValue = 0;

  /**
   * Runs ClearCacheRunnable on a new thread so the main thread is not blocked. Only the negative
   * result codes in onActivityResult call it.
   */
  private void clearCache() {
    new Thread(new ClearCacheRunnable(this)).start();
  }

  /**
   * Shown on every start tap, whether or not permissions are already granted. Only the positive
   * button goes on to the permission check and then the quiz.
   */
  private void createAlertDialog1() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("权限申请");
    builder.setMessage("考拉课程需要访问麦克风、相机和存储，是否去授权");
    builder.setPositiveButton("去授权", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        requestPermissionFrom(QuizActivity.this);
      }
    });
    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
      }
    });
//    创建并显示这个dialog
    builder.create().show();
  }

  /**
   * Static bridge so the anonymous click listener can reach the private requestPermission on the
   * given activity.
   */
  public static void requestPermissionFrom(QuizActivity activity) {
    activity.requestPermission();
  }

  private static String TAG = QuizActivity.class.getSimpleName();

  /**
   * Called from onCreate and again from onActivityResult, so the best score refreshes after each
   * quiz. It sets tv_score only for a successful reply with non-null data; errors are only logged.
   */
  private void getWeekendQuizUserInfo() {
    LogUtil.i(TAG, "getWeekendQuizUserInfo()");
    addDisposable(NetworkApi.getInstance()
        .getWeekendQuizUserInfo()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(weekendQuizUserInfoRsp -> {
              if (weekendQuizUserInfoRsp != null && weekendQuizUserInfoRsp.isSuccess()) {
                WeekendQuizUserInfoRsp.DataBean dataBean = weekendQuizUserInfoRsp.getData();
                if (dataBean != null) {
                  tv_score.setText("Best Score: " + dataBean.getBest_score());
                }
              }
            },
            throwable -> LogUtil.e(TAG, "getWeekendQuizUserInfo() " + throwable.getMessage())
        )
    );
  }

  /**
   * Fetches the schedule and maps it to a LessonModule with ScheduleModuleMapper on the main
   * thread before loadLesson runs. Any error in this chain shows the throwable's message as a
   * toast.
   */
  private void goToQuiz() {
    addDisposable(
        NetworkApi.getInstance()
            .getWeekendQuizUserSchedule("4.0.2")
            .observeOn(AndroidSchedulers.mainThread())
            .map(ScheduleModuleMapper.INSTANCE)
            .subscribe(
                this::loadLesson,
                throwable -> {
                  Toast.makeText(App.getInstance(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                  LogUtil.e(TAG, "loadLesson() ", throwable);
                }
            )
    );
  }

  public static void launch(Context context) {
    Intent intent = new Intent(context, QuizActivity.class);
    context.startActivity(intent);
  }

  /**
   * Fetches the module's asset from its URL, then saves it through LessonFileSaver. It emits
   * the saved lesson's path, from which the lesson URI handed to Unity is built.
   */
  private Observable<String> loadAndSaveLesson(LessonModule.Module module) {
    String url = module.getUrl();
    return NetworkApi.getInstance()
        .getLessonAsset(url)
        .flatMap(LessonAssetFlatMapper.INSTANCE)
        .map(new LessonFileSaver(module));
  }

  private void loadLesson(LessonModule lessonModule) {
    LogUtil.i(TAG, "loadLesson() ");
    // Only the first sub-module is used. An empty list throws here, inside goToQuiz's onNext, so
    // RxJava sends it to that subscription's error handler, which shows a toast.
    LessonModule.Module module = lessonModule.getSubs().get(0);
    final String userCourseId = module.getUser_course_id();
    // Both the saved lesson asset and the user JSON must succeed before launching. If either
    // fails, the error branch below runs and no launch happens. Both values of the pair are
    // handed to Unity.
    addDisposable(
        Observable
            .zip(
                loadAndSaveLesson(module),
                UnityPlayerBaseActivity.buildUserJson(this, lessonModule, KEY_CONFIG_CACHE_PATH),
                Pair::new
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                stringStringPair -> {
                  // Running downloads are paused before the lesson starts; onActivityResult
                  // resumes them when the queue is non-empty.
                  DownloadManager downloadManager = DownloadManager.getInstance();
                  if (downloadManager.isRunning()) {
                    downloadManager.pauseAll();
                    Toast.makeText(this, "下载任务已暂停", Toast.LENGTH_SHORT).show();
                  }
                  // The pre-download event is sent only for a course with some download state. Its
                  // boolean is true only when the flag equals DOWNLOADED.
                  int flag = CourseDownloadHelper.get(lessonModule.getId());
                  if (flag != CourseDownloadHelper.NOT_DOWNLOAD) {
                    addClick(EventTrackHelper.EventId.PreDownload.name(), new StartCourseEvent(lessonModule.getId(), userCourseId, flag == CourseDownloadHelper.DOWNLOADED));
                  }
                  // Taps within 10 s of the last accepted launch only show a toast. For example,
                  // with a launch at t=0, a result arriving at t=6000 gives 6000 ≤ 10000 and is
                  // blocked, while one at t=10001 goes ahead. Math.abs also blocks when the clock
                  // has moved back by up to 10 s.
                  if (Math.abs(System.currentTimeMillis() - lastLaunchUnity) <= 10 * 1000) {
                    Toast.makeText(this, "点击过于频繁，请稍等一会儿再试", Toast.LENGTH_SHORT).show();
                  } else {
                    // The timestamp is stored before the process checks. Both abort branches below
                    // put it back to 0.
                    lastLaunchUnity = System.currentTimeMillis();
                    // The player runs in a separate process whose name is the application id
                    // followed by ":unity".
                    String processName = new StringBuilder().append(BuildConfigHelper.APPLICATION_ID).append(":unity").toString();
                    // If a player process is still alive, a return less than 10 s ago (recorded by
                    // onUnityExit) aborts at once. Otherwise the process is killed and checked
                    // again, and the launch aborts if it survived.
                    if (ProcessUtils.isProcessExist(this, processName)) {
                      if (Math.abs(System.currentTimeMillis() - lastExitLessonTime) <= 10 * 1000) {
                        Toast.makeText(App.getInstance(), "尚未初始化完成，请稍后再试，或重启app",
                            Toast.LENGTH_LONG).show();
                        lastLaunchUnity = 0;
                        return;
                      }
                      ProcessUtils.killProcess(this, processName);
                      if (ProcessUtils.isProcessExist(this, processName)) {
                        Toast.makeText(App.getInstance(), "尚未初始化完成，请稍后再试，或重启app",
                            Toast.LENGTH_LONG).show();
                        lastLaunchUnity = 0;
                        return;
                      }
                    }
                    UnityPlayerActivity.launch(this, lessonModule.getId(), userCourseId, lessonModule.getChild_id(),
                        stringStringPair.second, "file://" + stringStringPair.first + UnityUriUtils.getModelSuffix(module));
                    // The memory window is hidden only when App.isEng() is true.
                    if (App.isEng()) {
                      WindowUtil.hideMemoryWindow();
                    }
                  }
                },
                throwable -> {
                  // Reached when either zipped source fails, so no launch and no download pause
                  // happen.
                  Toast.makeText(App.getInstance(), "课程获取失败了，请换个好点的网络环境再试", Toast.LENGTH_SHORT).show();
                  LogUtil.e(TAG, "loadLesson() ", throwable);
                }
            )
    );
  }

  /**
   * The quiz starts directly when all three permissions are already held. Otherwise all three are
   * requested together, and RxPermissions emits a single boolean that is true only when every one
   * is granted.
   */
  private void requestPermission() {
    RxPermissions rxPermissions = new RxPermissions(this);
    if (rxPermissions.isGranted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
        rxPermissions.isGranted(android.Manifest.permission.RECORD_AUDIO) &&
        rxPermissions.isGranted(android.Manifest.permission.CAMERA)) {
      goToQuiz();
    } else {
      addDisposable(
          rxPermissions.request(
              android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
              android.Manifest.permission.RECORD_AUDIO,
              android.Manifest.permission.CAMERA)
              .subscribe(granted -> {
                    if (granted) {
                      goToQuiz();
                    } else {
                      // On denial, the positive button opens the handling in
                      // PermissionSettingsClickListener; the negative button just closes the
                      // dialog.
                      new AlertDialog.Builder(this)
                          .setTitle("授权访问")
                          .setMessage("考拉课程需要访问麦克风、相机和存储，是否去授权？")
                          .setNegativeButton("取消", null)
                          .setPositiveButton("去授权", new PermissionSettingsClickListener(this))
                          .show();
                    }
                  }

              )
      );

    }
  }

  /**
   * On success the response body is logged and the stored record for userCourseId is removed, so
   * the next return does not upload it again. On failure the record stays for a later attempt.
   */
  private void uploadRecord(String userCourseId, LessonBody lessonBody) {
    addDisposable(
        NetworkApi.getInstance()
            .uploadWeekendQuizRecord(lessonBody)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                response -> {
                  LogUtil.i(TAG, "Upload record return: " + response.string());
                  CourseNetworkHelper.remove(getApplicationContext(), userCourseId);
                },
                throwable -> LogUtil.e(TAG, "uploadRecord() ", throwable)
            )
    );
  }

  @Override
  public void setListeners() {
    // throttleFirst keeps only the first start tap in each 5-second window, so repeated taps do
    // not stack dialogs. Ranking taps are throttled to one per second.
    addDisposable(
        RxView.clicks(iv_start)
            .throttleFirst(5, TimeUnit.SECONDS)
            .subscribe(unit -> {
              createAlertDialog1();
            })
    );
    addDisposable(
        RxView.clicks(iv_ranking).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(new RankingClickListener(this))
    );
  }

  @Override
  public void findViews() {
    super.findViews();
    // The thumbnail is resized through DisplayUtil.reMeasure with factor 0.66, then loaded
    // center-cropped with only its top corners rounded by 16 dp.
    ImageView iv_thumbnail = findViewById(R.id.iv_thumbnail);
    tv_score = findViewById(R.id.tv_score);
    iv_start = findViewById(R.id.iv_start);
    iv_ranking = findViewById(R.id.iv_ranking);
    DisplayUtil.reMeasure(this, iv_thumbnail, 0.66F);
    Glide.with(iv_thumbnail)
        .load(R.mipmap.img_detail)
        .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(DisplayUtil.dp2px(this, 16.0F), 0, RoundedCornersTransformation.CornerType.TOP))))
        .into(iv_thumbnail);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    LogUtil.i(TAG, "onActivityResult() called with: resultCode = [" + resultCode + "]");
    // The exit time is recorded first, so loadLesson refuses a relaunch within 10 s while the old
    // player process still exists.
    onUnityExit();
    getWeekendQuizUserInfo();
    DownloadManager downloadManager = DownloadManager.getInstance();
    // Downloads are resumed only when the queue holds tasks, matching the pause made before
    // launch.
    if (downloadManager.size() > 0) {
      downloadManager.resumeAll();
      Toast.makeText(this, "下载任务已恢复", Toast.LENGTH_SHORT).show();
    }
    // A null intent is treated the same as a missing course id: nothing is uploaded.
    final String userCourseId = (data == null) ? null : data.getStringExtra("user_course_id");
    if (TextUtils.isEmpty(userCourseId)) {
      LogUtil.i(TAG, "onActivityResult() userCourseId is empty");
    } else {
      // A record is uploaded only when a stored lesson body exists for this course. uploadRecord
      // deletes it once the upload succeeds. On an error, a reply that is not 2xx included, it is
      // kept.
      final LessonRecorder recorder = CourseNetworkHelper.get(this, userCourseId);
      final LessonBody lessonBody = recorder == null ? null : recorder.getLesson();
      final boolean uploadRecord = (lessonBody != null);
      LogUtil.i(TAG, String.format("Upload Record flag is %b", uploadRecord));
      if (uploadRecord) {
        uploadRecord(userCourseId, lessonBody);
      }
    }

    // Each listed negative code shows its own toast. Codes -2, -3 and -4 also start an update
    // check and clear the cache, -5 only clears the cache, and any other code shows nothing.
    switch (resultCode) {
      case -8:
        Toast.makeText(this, "环节加载失败，请重试", Toast.LENGTH_SHORT).show();
        break;
      case -1:
        Toast.makeText(this, R.string.text_toast_need_to_login, Toast.LENGTH_SHORT).show();
        break;
      case -7:
        Toast.makeText(this, R.string.text_toast_need_to_check_network, Toast.LENGTH_SHORT).show();
        break;
      case -2:
        Toast.makeText(this, "资源版本不一致，请检查版本是否为最新", Toast.LENGTH_SHORT).show();
        // 开启app更新检测
        AutoUpdateManager.getInstance().check();
        // 清除缓存
        clearCache();
        break;
      case -3:
        Toast.makeText(this, "资源下载失败，请检查网络", Toast.LENGTH_SHORT).show();
        AutoUpdateManager.getInstance().check();
        clearCache();
        break;
      case -4:
        Toast.makeText(this, "资源加载错误，请重试", Toast.LENGTH_SHORT).show();
        // 开启app更新检测
        AutoUpdateManager.getInstance().check();
        // 清除缓存
        clearCache();
        break;
      case -5:
        Toast.makeText(this, "文件保存失败", Toast.LENGTH_SHORT).show();
        clearCache();
        break;
    }
    String name = "";
    // The type is empty when there is no intent. The formatted message is uploaded through
    // LogManager, and uploadCheck is then called with a 5000 ms value.
    String type = (data == null) ? "" : data.getStringExtra("user_course_type");
    String message = String.format(Locale.CHINA, "course end name : [ %s ], type : [ %s ]", name, type);
    LogManager.getInstance().upload(App.getInstance(), "4.0.2", message, "course");
    UploadInfoHelper.getInstance().uploadCheck(getApplicationContext(), 5000L);
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_quiz;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle("周末挑战");
    // The best score is requested as soon as the screen is created.
    getWeekendQuizUserInfo();
  }

  /**
   * Stays 0 until the player first returns; onUnityExit sets it.
   */
  private long lastExitLessonTime;

  public void onUnityExit() {
    this.lastExitLessonTime = System.currentTimeMillis();
  }
}
