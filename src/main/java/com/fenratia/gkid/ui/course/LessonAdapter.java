/*
 * Shows a child's lesson modules for one schedule as a list of cards, and turns a tap on a card
 * into a lesson launch. setData keeps the supported course types and resets the shake hint, which
 * plays on at most one card per data set. onBindViewHolder styles each card by type and by
 * enabled/done state, and subscribes a throttled click listener. A click passes a storage,
 * microphone and camera permission check; launchActivity then either opens the report or homework
 * screen, or calls loadLesson. loadLesson fetches the lesson file and builds a settings JSON in
 * parallel, then starts UnityPlayerActivity with both; every Rx subscription goes into the
 * CompositeDisposable supplied by the owner.
 */
package com.fenratia.gkid.ui.course;

import ai.selnetix.gogokidz.UnityPlayerActivity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.Config;
import com.fenratia.gkid.network.user.LessonModule;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.FileUtils;
import com.fenratia.gkid.utils.IterableUtil;
import com.fenratia.gkid.utils.LogManager;
import com.fenratia.gkid.utils.SecureSDK;
import com.fenratia.gkid.utils.WindowUtil;
import com.jakewharton.rxbinding3.view.RxView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LessonAdapter extends RecyclerView.Adapter<LessonAdapter.Holder> {
  private static final String TAG = "LessonAdapter";
  private static final String KEY_LESSON_CACHE_PATH = "lesson";
  private static final String KEY_CONFIG_CACHE_PATH = "config";
  /**
   * Passed unchanged to the report, homework and player launches so they open in the same
   * schedule.
   */
  private final String scheduleId;
  private final String childId;
  /**
   * Used to start activities and build dialogs, and as the base for cache paths and asset access,
   * so it must be an Activity.
   */
  private final Activity context;
  /**
   * Owned by the caller; disposing it cancels pending clicks, permission requests and downloads
   * started here.
   */
  private CompositeDisposable compositeDisposable;

  private List<LessonModule.Module> data = new ArrayList<>();
  private boolean shakeFlag = false; // 晃动标志位

  // 课程类型
  private static final int TYPE_WORD = 1;
  private static final int TYPE_PICTURE = 2;
  private static final int TYPE_QUIZ = 3;
  private static final int TYPE_VIDEO = 4;
  private static final int TYPE_REPORT = 5;
  private static final int TYPE_HOMEWORK = 6;

  public LessonAdapter(String scheduleId, String childId, Activity context, CompositeDisposable compositeDisposable) {
    this.scheduleId = scheduleId;
    this.childId = childId;
    this.context = context;
    this.compositeDisposable = compositeDisposable;
  }

  /**
   * The predicate admits only the six course types that getItemViewType and onBindViewHolder know
   * how to render. The shake flag is reset before the list is replaced, so the new data set can
   * shake one card again.
   */
  public void setData(List<LessonModule.Module> list) {
    // 过滤掉隐藏的 类型
    IterableUtil.filter(list, module -> {
      String type = module.getCourse_type();
      return "reading-word".equals(type) ||
          "reading-picture".equals(type) ||
          "reading-quiz".equals(type) ||
          "reading-video".equals(type) ||
          "report".equals(type) ||
          "homework".equals(type);
    });
    resetShakeFlag();
    data.clear();
    data.addAll(list);
    notifyDataSetChanged();
  }


  @Override
  public int getItemViewType(int position) {
    // Maps the course type string to a view type; all types share one layout, so the value only
    // keeps recycled holders grouped by type.
    String type = data.get(position).getCourse_type();
    switch (type) {
      case "reading-word":
        return TYPE_WORD;
      case "reading-picture":
        return TYPE_PICTURE;
      case "reading-quiz":
        return TYPE_QUIZ;
      case "reading-video":
        return TYPE_VIDEO;
      case "report":
        return TYPE_REPORT;
      case "homework":
        return TYPE_HOMEWORK;
      default:
        LogManager.e(TAG, "getItemViewType() Type not found " + type);
        break;
    }

    // Unknown types are logged and fall back to the base adapter's default view type.
    return super.getItemViewType(position);
  }

  @Override
  public int getItemCount() {
    return data.size();
  }

  @Override
  public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lession, parent, false);
    Holder holder = new Holder(view);

    return holder;
  }

  @Override
  public void onBindViewHolder(@NonNull Holder holder, int position) {
    LessonModule.Module module = data.get(position);
    // Only the first card that qualifies shakes. shakeFlag then stays set, so rebinding while
    // scrolling does not replay the animation.
    if (needShake(position, module.getCourse_type())) {
      shake(holder.contentLayout);
    }
    // An enabled, unfinished report or homework card posts ScrollBottomEvent, so a listener can
    // bring the final pending step into view.
    if ("report".equalsIgnoreCase(module.getCourse_type()) && module.isIs_enabled() && !module.isIs_done()) {
      EventBus.getDefault().post(new ScrollBottomEvent());
    } else if ("homework".equalsIgnoreCase(module.getCourse_type()) && module.isIs_enabled() && !module.isIs_done()) {
      EventBus.getDefault().post(new ScrollBottomEvent());
    }

    // A disabled card keeps its styling but ignores taps, because the click stream only emits
    // while the view is enabled.
    holder.contentLayout.setEnabled(module.isIs_enabled());
    // Tick for done and enabled, empty circle for enabled but not done, no marker for disabled
    // cards.
    if (module.isIs_done() && module.isIs_enabled()) {
      holder.tipView.setVisibility(View.VISIBLE);
      holder.tipView.setImageResource(R.mipmap.icn_tick);
    } else if (module.isIs_enabled()) {
      holder.tipView.setVisibility(View.VISIBLE);
      holder.tipView.setImageResource(R.mipmap.icn_circle);
    } else {
      holder.tipView.setVisibility(View.GONE);
    }
    String teacerName = null;
    if (TextUtils.isEmpty(module.getTeacher_name())) {
      teacerName = null;
    } else {
      // A teacher name equal to the fixed assistant name (ignoring case) gets the assistant label
      // format; any other non-empty name gets the teacher format. An empty name leaves the
      // subtitle hidden.
      if (module.getTeacher_name().equalsIgnoreCase("Gilly")) {
        teacerName = String.format(context.getString(R.string.text_lesson_assistant), module.getTeacher_name());
      } else {
        teacerName = String.format(context.getString(R.string.text_lesson_teacher), module.getTeacher_name());
      }
    }
    if ("reading-word".equalsIgnoreCase(module.getCourse_type())) {
      holder.contentLayout.setBackgroundResource(R.drawable.selector_item_light_blue);
      holder.iconView.setImageResource(R.mipmap.icn_the_words);
      holder.nameView.setText("The Words");
      holder.setTitle(context.getString(R.string.text_lesson_word), teacerName);
    } else if ("reading-picture".equalsIgnoreCase(module.getCourse_type())) {
      holder.contentLayout.setBackgroundResource(R.drawable.selector_item_dark_blue);
      holder.iconView.setImageResource(R.mipmap.icn_reading);
      holder.nameView.setText("Reading");
      holder.setTitle(context.getString(R.string.text_lesson_picture), teacerName);
    } else if ("reading-quiz".equalsIgnoreCase(module.getCourse_type())) {
      holder.contentLayout.setBackgroundResource(R.drawable.selector_item_yellow);
      holder.iconView.setImageResource(R.mipmap.icn_quiz);
      holder.nameView.setText("Quiz");
      holder.setTitle(context.getString(R.string.text_lesson_quiz), teacerName);
    } else if ("reading-video".equalsIgnoreCase(module.getCourse_type())) {
      holder.contentLayout.setBackgroundResource(R.drawable.selector_item_blue);
      holder.iconView.setImageResource(R.mipmap.icn_video);
      holder.nameView.setText("Video");
      holder.setTitle(context.getString(R.string.text_lesson_video), teacerName);
    } else if ("report".equalsIgnoreCase(module.getCourse_type())) {
      holder.contentLayout.setBackgroundResource(R.drawable.selector_item_orange);
      holder.iconView.setImageResource(R.mipmap.icn_report);
      holder.nameView.setText("Report");
      // Report and homework cards never show a teacher subtitle.
      holder.setTitle(context.getString(R.string.text_lesson_report), null);
    } else if ("homework".equalsIgnoreCase(module.getCourse_type())) {
      holder.contentLayout.setBackgroundResource(R.drawable.selector_item_yellow);
      holder.iconView.setImageResource(R.mipmap.icn_homework);
      holder.nameView.setText("Homework");
      holder.setTitle(context.getString(R.string.text_lesson_homework), null);
    }
    // A recycled holder still carries the subscription from its previous position. Removing it
    // from the composite also disposes it, so the old module can no longer be launched from this
    // view.
    if (holder.clickDisposable != null) {
      compositeDisposable.remove(holder.clickDisposable);
    }
    // throttleFirst lets the first tap through and drops further taps for five seconds, so
    // repeated taps cannot start several downloads or launches.
    holder.clickDisposable = RxView.clicks(holder.contentLayout)
        .throttleFirst(5, TimeUnit.SECONDS)
        .subscribe(aVoid -> {
          requestPermission(module);
        });
    addDisposable(holder.clickDisposable);
  }

  /**
   * Checks storage, microphone and camera together, because a lesson launch needs all three.
   */
  private void requestPermission(LessonModule.Module module) {
    RxPermissions rxPermissions = new RxPermissions(context);
    // If all three are already granted, the launch starts at once without showing a permission
    // prompt.
    if (rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        && rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO)
        && rxPermissions.isGranted(Manifest.permission.CAMERA)) {
      launchActivity(module);
      return;
    }

    // RxPermissions.request emits true only when every requested permission is granted. Any denial
    // leads to the dialog, which offers to open this app's system settings page.
    addDisposable(rxPermissions
        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        .subscribe(granted -> {
          if (granted) {
            launchActivity(module);
          } else {
            new AlertDialog.Builder(context).setTitle("授权访问").setMessage("GKid课程需要访问麦克风、相机和存储，是否去授权？")
                .setNegativeButton("取消", null)
                .setPositiveButton("去授权", (dialog, which) -> {
                  Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                  Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                  intent.setData(uri);
                  context.startActivity(intent);
                })
                .show();
          }
        }));
  }

  /**
   * Reading, quiz and video modules load a lesson file, and the suffix appended to its path picks
   * the player's mode. For example, a finished video becomes ",4,0" and an unfinished one ",4,3".
   * Report and homework open their own screens instead.
   */
  private void launchActivity(LessonModule.Module module) {
    if ("reading-word".equalsIgnoreCase(module.getCourse_type())) {
      loadLesson(module.getUser_course_id(), ",1");
    } else if ("reading-picture".equalsIgnoreCase(module.getCourse_type())) {
      loadLesson(module.getUser_course_id(), ",1");
    } else if ("reading-quiz".equalsIgnoreCase(module.getCourse_type())) {
      loadLesson(module.getUser_course_id(), ",3");
    } else if ("reading-video".equalsIgnoreCase(module.getCourse_type())) {
      int mode = module.isIs_done() ? 0 : 3;
      loadLesson(module.getUser_course_id(), ",4," + mode);
    } else if ("report".equalsIgnoreCase(module.getCourse_type())) {
      //课程报告
      if (TextUtils.isEmpty(module.getReport_id())) {
        // A report without an id has nothing to open, so the tap does nothing and no click event
        // is tracked.
        return;
      }
      EventTrackHelper.getInstance().addClick(EventTrackHelper.EventId.ClassReportClick.name());
      CourseReportActivity.launch(context, module.getReport_url(),
          context.getString(R.string.title_course_report), scheduleId, module.getReport_id());

    } else if ("homework".equalsIgnoreCase(module.getCourse_type())) {
      //作业
      HomeworkActivity.launch(context, scheduleId);
    }
  }

  /**
   * Public so the owner can allow the shake again when the list is shown afresh.
   */
  public void resetShakeFlag() {
    shakeFlag = false;
  }

  /**
   * Picks the card for the next step: the first card if it is enabled but not done, or any
   * enabled, unfinished card whose previous card is enabled and done. For example, with states
   * [done, done, enabled-not-done, disabled], position 2 shakes. Homework is never chosen.
   */
  private boolean needShake(int position, String type) {
    if (shakeFlag) {
      return false;
    }

    if ("homework".equalsIgnoreCase(type)) {
      return false;
    }

    LessonModule.Module module = data.get(position);

    if (position == 0) {
      return module.isIs_enabled() && !module.isIs_done();
    }
    LessonModule.Module pre = data.get(position - 1);

    return pre.isIs_enabled() && pre.isIs_done() && module.isIs_enabled() && !module.isIs_done();
  }

  /**
   * Sets the flag before starting the animation, so the one-shake-per-data-set rule holds even for
   * cards bound later in the same pass.
   */
  private void shake(View view) {
    shakeFlag = true;
    view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.item_shake));
  }


  private void loadLesson(String userCourseId, String modeString) {
    LogManager.d(TAG, "loadLesson() called with: userCourseId = [" + userCourseId + "], modelSuffix = [" + modeString + "]");
    // zip waits for both the saved lesson path and the settings JSON before launching. If either
    // side fails, the error is only logged and no activity starts.
    addDisposable(Observable.zip(
        loadAndSaveLesson(userCourseId),
        loadAndSaveGillyConfig(),
        Pair::new)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((pair) -> {
          String lessonPath = "file://" + pair.first + modeString;
          UnityPlayerActivity.launch(context, scheduleId, userCourseId, childId, pair.second, lessonPath);
          // Hiding the memory window is done only when App.isEng() is true, and only after the
          // player launch call has been made.
          if (App.isEng()) {
            WindowUtil.hideMemoryWindow();
          }
        }, error -> LogManager.e(TAG, "loadSchedule() " + error.toString())));

  }

  /**
   * Chain: ask the server for the lesson's download URL, download the asset, Base64-decode the
   * body, decode it through SecureSDK, then write the resulting text into the lesson cache named
   * after userCourseId.
   */
  private Observable<String> loadAndSaveLesson(String userCourseId) {
    return NetworkApi
        .getInstance()
        .getLessonUrl(userCourseId)
        .flatMap(url -> NetworkApi.getInstance().getLessonAsset(url.getUrl()))
        .flatMap(responseBody -> SecureSDK.decodeWithRx(context.getAssets(), Base64.decode(responseBody.bytes(), Base64.DEFAULT)))
        .map(json -> {
          String path = FileUtils.getCachePath(context, KEY_LESSON_CACHE_PATH) + "/" + userCourseId;
          // A failed write becomes an IOException, which ends the stream with an error, so
          // loadLesson never launches with a missing file.
          if (FileUtils.writeFile(path, json.getBytes(), false)) {
            return path;
          } else {
            throw new IOException("Create lesson file failure");
          }
        });
  }


  /**
   * Builds the JSON settings string passed to the player. It combines the saved config asset path,
   * an optional name-calling file path, child and user fields from the stored login response, and
   * the evaluation thresholds from the default config.
   */
  private Observable<String> loadAndSaveGillyConfig() {
    Observable<String> gillyConfig = NetworkApi
        .getInstance()
        .getGillyConfig()
        .map(data -> {
          String path = FileUtils.getCachePath(context, KEY_CONFIG_CACHE_PATH) + "/asset";
          if (FileUtils.writeFile(path, data.bytes(), false)) {
            Log.d(TAG, "gilly config: " + path);
            return path;
          } else {
            throw new IOException("Create lesson file failure");
          }
        });

    // With no stored login response, enName is null and no name-calling request is made.
    LoginRsp loginRsp = NetworkApi.getInstance().loadLoginRsp();
    String enName = loginRsp == null ? null : loginRsp.getChild().getEnglish_name();
    // Name calling is optional: with no English name, or if the download or write fails, it yields
    // "" so the config still builds with an empty JsonPath.
    Observable<String> nameCalling = enName == null ? Observable.just("") : NetworkApi
        .getInstance()
        .getNameCalling(enName)
        .map(data -> {
          String path = FileUtils.getCachePath(context, KEY_CONFIG_CACHE_PATH) + "/name_calling.json";
          if (FileUtils.writeFile(path, data.bytes(), false)) {
            Log.d(TAG, "name calling: " + path);
            // Returns a path relative to the cache root, unlike the absolute path returned for the
            // config asset.
            return "config/name_calling.json";
          } else {
            throw new IOException("Create lesson file failure");
          }
        }).onErrorReturnItem("");

    // Pairs the config asset path (first) with the name-calling path (second), and maps them into
    // the settings JSON below.
    return Observable.combineLatest(gillyConfig, nameCalling, Pair::new)
        .map(pair -> {
          JSONObject json = new JSONObject();
          LoginRsp rsp = NetworkApi.getInstance().loadLoginRsp();
          // The player records course results under this path.
          json.put("SavePath", FileUtils.getCourseRecordPath(context));
          json.put("Gender", rsp.getChild().getGender());
          json.put("Level", rsp.getChild().getLevel());
          json.put("Study", rsp.getChild().getSchool_age());
          json.put("Name", rsp.getChild().getEnglish_name());
          json.put("Token", rsp.getUser().getToken());
          json.put("JsonPath", pair.second);
          json.put("GillyConfigPath", pair.first);
          // Evaluation thresholds come from Config.defaultConfig, not from the lesson module.
          json.put("threshold_1", Config.defaultConfig.getEval_config().getThreshold_1());
          json.put("threshold_2", Config.defaultConfig.getEval_config().getThreshold_2());
          json.put("threshold_3", Config.defaultConfig.getEval_config().getThreshold_3());
          json.put("PetInfo", "");

          String jsonString = json.toString();

          return jsonString;
        });
  }

  /**
   * One card view. clickDisposable holds the click subscription that is live for the position
   * currently bound.
   */
  class Holder extends RecyclerView.ViewHolder {
    ConstraintLayout contentLayout;
    ImageView iconView;
    TextView nameView;
    TextView titleView;
    TextView subtitleView;
    ImageView tipView;
    Disposable clickDisposable;

    Holder(View itemView) {
      super(itemView);
      contentLayout = itemView.findViewById(R.id.cl_content);
      iconView = itemView.findViewById(R.id.iv_icon);
      nameView = itemView.findViewById(R.id.tv_name);
      titleView = itemView.findViewById(R.id.tv_title);
      subtitleView = itemView.findViewById(R.id.tv_sub_title);
      tipView = itemView.findViewById(R.id.iv_tip);
    }

    /**
     * Hides a text line when its value is null or empty, so cards without a teacher name lose the
     * subtitle instead of showing a blank line.
     */
    public void setTitle(String title, String subtitle) {
      if (TextUtils.isEmpty(title)) {
        titleView.setVisibility(View.GONE);
      } else {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
      }

      if (TextUtils.isEmpty(subtitle)) {
        subtitleView.setVisibility(View.GONE);
      } else {
        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setText(subtitle);
      }
    }
  }

  /**
   * Every subscription is collected here, so the owner can cancel them all when it disposes the
   * composite.
   */
  private void addDisposable(Disposable disposable) {
    compositeDisposable.add(disposable);
  }
}
