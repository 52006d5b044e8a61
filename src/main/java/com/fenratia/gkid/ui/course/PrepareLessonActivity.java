/*
 * Shows one scheduled lesson for the current child. It reads the schedule id from the launching
 * intent, loads the lesson modules from the network, and fills the header views and the module
 * list adapter. When a launched lesson returns, onActivityResult maps the result code to a toast;
 * for codes 0 and -6 it uploads any record stored for that user course, then reloads the schedule.
 * Records left stored from earlier runs are retried on the first load. Rating, report, homework
 * and scroll events from the event bus update the rating bar, the done flags and the scroll
 * position.
 */
package com.fenratia.gkid.ui.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.LessonModule;
import com.fenratia.gkid.network.user.RecordRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.unity.LessonRecorder;
import com.fenratia.gkid.utils.CourseNetworkHelper;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.LogManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrepareLessonActivity extends BaseActivity {

  private static final String TAG = "PrepareLessonActivity";

  private NestedScrollView nsv_content;

  private ImageView iv_back;
  private TextView tv_keyword;

  private ImageView iv_thumbnail;
  private ImageView iv_sub_thumbnail;
  private TextView tv_lesson_title;
  private RatingBar rb_card;

  private ImageView iv_status;

  private RecyclerView rv_lesson;

  private LessonAdapter lessonAdapter;
  /**
   * Latest data from loadSchedule, replaced on every successful load; the report and homework
   * event handlers change its flags in place.
   */
  private LessonModule lessonModule;
  /**
   * DownloadManager reads it to tell whether a finished course is the one on screen.
   */
  public String scheduleId;
  /**
   * Id of the app's current child; onCreate stops early when it is null or empty.
   */
  private String childId;

  /**
   * The schedule id travels under the "schedule_id" extra, which onCreate reads back.
   */
  public static void launch(Context context, String scheduleId) {
    Intent intent = new Intent(context, PrepareLessonActivity.class);
    intent.putExtra("schedule_id", scheduleId);

    context.startActivity(intent);
  }

  @Override public int getLayoutId() {
    return R.layout.activity_prepare_lesson;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    scheduleId = intent.getStringExtra("schedule_id");

    App app = App.getInstance();
    childId = app.getChild() == null ? null : app.getChild().getId();

    // Either missing id ends onCreate after logging, before the adapter is built or any load
    // starts, so the list stays empty.
    if (TextUtils.isEmpty(childId)) {
      LogManager.e(TAG, "childId is empty");
      return;
    }

    if (TextUtils.isEmpty(scheduleId)) {
      LogManager.e(TAG, "scheduleId is empty");
      return;
    }

    // The adapter gets the activity's disposables container, so its subscriptions go into the same
    // collection as the activity's own.
    lessonAdapter = new LessonAdapter(scheduleId, childId, this, disposables);

    rv_lesson.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    rv_lesson.setItemAnimator(new DefaultItemAnimator());
    rv_lesson.setAdapter(lessonAdapter);

    // first is true here, so stored records are retried and no rate event is posted for this
    // initial load.
    loadSchedule(scheduleId, true);
  }

  @Override public final boolean busRegister() {
    return true;
  }

  @Override public final void findViews() {
    super.findViews();

    nsv_content = findViewById(R.id.nsv_content);

    iv_back = findViewById(R.id.iv_back);
    tv_keyword = findViewById(R.id.tv_keyword);

    iv_thumbnail = findViewById(R.id.iv_thumbnail);
    iv_sub_thumbnail = findViewById(R.id.iv_sub_thumbnail);
    tv_lesson_title = findViewById(R.id.tv_lesson_title);

    rb_card = findViewById(R.id.rb_card);

    iv_status = findViewById(R.id.iv_status);

    rv_lesson = findViewById(R.id.rv_lesson);
  }

  @Override public final void setListeners() {
    super.setListeners();

    // throttleFirst lets through only the first click in each one-second window, so a quick double
    // tap calls finish once.
    addDisposable(RxView.clicks(iv_back)
        .throttleFirst(1, TimeUnit.SECONDS)
        .subscribe(unit -> finish()));
  }

  @Override public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    LogManager.i(TAG, "onActivityResult() called with: resultCode = ["
        + resultCode
        + "]");
    // Only resultCode is checked and requestCode is ignored. -1 equals Activity.RESULT_OK and 0
    // equals RESULT_CANCELED, so a callee finishing with those standard codes reaches the login
    // toast and the refresh branch. -3 and -7 share the network toast.
    switch (resultCode) {
      case -1: {
        Toast.makeText(this, R.string.text_toast_need_to_login, Toast.LENGTH_SHORT).show();
        break;
      }
      case -2: {
        Toast.makeText(this, R.string.text_toast_need_to_update, Toast.LENGTH_SHORT).show();
        break;
      }
      case -7:
      case -3: {
        Toast.makeText(this, R.string.text_toast_need_to_check_network, Toast.LENGTH_SHORT).show();
        break;
      }
      case -4: {
        Toast.makeText(this, R.string.text_toast_need_to_clear_cache, Toast.LENGTH_SHORT).show();
        break;
      }
      case -5: {
        Toast.makeText(this, R.string.text_toast_need_to_check_storage, Toast.LENGTH_SHORT).show();
        break;
      }
      case -6:
      case 0: {
        // Need to refresh Page.
        String user_course_id = data == null ? "" : data.getStringExtra("user_course_id");
        if (TextUtils.isEmpty(user_course_id)) {
          LogManager.i(TAG, "onActivityResult() userCourseId is empty");
          break;
        }

        // A non-null recorder means a record is still stored for this user course. uploadRecord
        // then does its own reload after success; otherwise the schedule is reloaded directly with
        // first false, which posts a rate event.
        final LessonRecorder recorder =
            CourseNetworkHelper.get(PrepareLessonActivity.this, user_course_id);
        final boolean needUploadRecord = recorder != null;
        LogManager.i(TAG, String.format("Upload Record flag is %b", needUploadRecord));
        if (needUploadRecord) {
          uploadRecord(user_course_id, recorder);
        } else {
          loadSchedule(scheduleId, false);
        }
        break;
      }
    }
    // Runs for every result code, including unknown ones; the empty error consumer drops upload
    // failures.
    LogManager.uploadLog()
        .subscribe(result -> LogManager.e(TAG, "upload log return " + result), ignored -> {
        });
  }

  /**
   * Both cases redraw the page. first true retries stored uploads. first false posts a
   * CourseRateEvent: a null report or null rate gives 0, and a rate of 4.0 gives 4.0f. This
   * activity receives the event through its own handler, as does any other subscriber.
   */
  private void loadSchedule(String schedule_id, final boolean first) {
    addDisposable(
        NetworkApi.getInstance().getLessonModules(schedule_id).observeOn(AndroidSchedulers.mainThread())
            .subscribe(data -> {
              lessonModule = data;
              updateData(lessonModule);

              if (first) {
                reUploadRecord(data);
              }

              if (!first) {
                //用於課表更新星星
                Double rate = data.getReport() == null ? null : data.getReport().getRate();
                EventBus.getDefault()
                    .post(new CourseRateEvent(schedule_id, rate == null ? 0 : rate.floatValue()));
              }
            }, e -> LogManager.e(TAG, "getLessonModules() " + e.toString())));
  }

  private void reUploadRecord(LessonModule lessonModule) {
    // Each sub module with a non-empty user course id and a stored recorder gets its own upload.
    // Those uploads reload with first false, so they never call back into this method.
    for (LessonModule.Module module : lessonModule.getSubs()) {
      final String user_course_id = module.getUser_course_id();
      if (!TextUtils.isEmpty(user_course_id)) {
        final LessonRecorder recorder =
            CourseNetworkHelper.get(getApplicationContext(), user_course_id);

        if (recorder != null) {
          LogManager.i(TAG,
              String.format("Found a record(%s) need to upload", module.getCourse_type()));
          uploadRecord(user_course_id, recorder);
        }
      }
    }
  }

  /**
   * The stored record is removed only after a successful response; an HTTP error or a transport
   * error leaves it stored for reUploadRecord on the next first load. The schedule is reloaded
   * only for a successful response with a non-empty body.
   */
  private void uploadRecord(final String userCourseId, final LessonRecorder recorder) {
    addDisposable(NetworkApi.getInstance()
        .uploadRecord(recorder)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(data -> {
          LogManager.i(TAG, "Upload record return: " + data.isSuccessful());
          if (data.isSuccessful()) {
            CourseNetworkHelper.remove(getApplicationContext(), userCourseId);
          }

          // The body is read once into a string; a null body leaves content null and skips
          // parsing.
          String content = data.body() == null ? null : data.body().string();
          if (data.isSuccessful() && !TextUtils.isEmpty(content)) {
            try {
              RecordRsp record = new Gson().fromJson(content, RecordRsp.class);
              // The reload sits inside the try after parsing, so a JsonSyntaxException skips both
              // the reload and the rate event. A parsed rate of 0 or less reloads but posts no
              // event.
              loadSchedule(scheduleId, false);

              if (record != null && record.getRate() > 0 ) {
                EventBus.getDefault().post(new CourseRateEvent(scheduleId, record.getRate()));
              }
            } catch (JsonSyntaxException ignore) {
            }
          }
        }, throwable -> LogManager.e(TAG, "uploadRecord() " + throwable.toString())));
  }

  private void updateData(LessonModule data) {
    tv_keyword.setText(getCourseName(data.getCourse_type()));
    tv_lesson_title.setText(data.getName());
    GlideUtils.showSquareRoundImage(iv_thumbnail, data.getThumbnail());

    // Only the name suffix picks the badge: "Lesson (A)" shows the A icon, "Lesson (B)" the B
    // icon, and any other name hides it.
    if (data.getName().endsWith("(A)")) {
      iv_sub_thumbnail.setVisibility(View.VISIBLE);
      iv_sub_thumbnail.setImageResource(R.mipmap.icn_class_a);
    } else if (data.getName().endsWith("(B)")) {
      iv_sub_thumbnail.setVisibility(View.VISIBLE);
      iv_sub_thumbnail.setImageResource(R.mipmap.icn_class_b);
    } else {
      iv_sub_thumbnail.setVisibility(View.GONE);
    }

    Double rate = data.getReport() == null ? null : data.getReport().getRate();
    // A missing report or rate shows zero stars.
    rb_card.setRating(rate == null ? 0 : rate.floatValue());

    lessonAdapter.setData(data.getSubs());
  }

  private String getCourseName(String keyword) {
    // Maps the course type to a label; any type other than the two listed shows an empty keyword.
    switch (keyword) {
      case "reading":
        return getString(R.string.text_reading);
      case "trial-reading":
        return getString(R.string.text_trial_reading);
      default:
        return "";
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void Event(CourseRateEvent event) {
    LogManager.i(TAG, "CourseRateEvent() " + event.rate);
    // Applies any CourseRateEvent, including ones posted by this activity, without checking the
    // schedule id.
    rb_card.setRating((float) event.rate);
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void Event(CourseReportEvent event) {
    LogManager.i(TAG, "CourseReportEvent() " + event.done);
    // Only events for the schedule on screen apply. The done flag is set on the loaded module, the
    // adapter's shake flag is reset, and the whole list is redrawn.
    if (scheduleId.equals(event.schedule_id)) {
      lessonModule.getReport().setIs_done(event.done);
      lessonAdapter.resetShakeFlag();
      lessonAdapter.notifyDataSetChanged();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void Event(CourseHomeworkEvent event) {
    LogManager.i(TAG, "CourseHomeworkEvent() " + event.done);
    if (scheduleId.equals(event.schedule_id)) {
      lessonModule.getHomework().setIs_done(event.done);
      lessonAdapter.resetShakeFlag();
      lessonAdapter.notifyDataSetChanged();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void Event(ScrollBottomEvent event) {
    LogManager.i(TAG, "ScrollBottomEvent() ");
    // post queues the scroll behind work already waiting on the view, such as a layout pass, so
    // fullScroll measures the current content height.
    nsv_content.post(() -> {
      nsv_content.fullScroll(View.FOCUS_DOWN);
    });
  }
}
