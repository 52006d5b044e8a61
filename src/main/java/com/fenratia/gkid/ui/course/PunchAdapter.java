/*
 * Shows one punch card per list item, drawn from the last entry of that card's weeks: a banner
 * picked by course week number, the streak count, five weekday slots with star icons, and a punch
 * button whose label and click handler depend on whether a course falls on today and on its
 * status. showPunchForCourse stores the course's star count, opens a PunchDialog pointing at the
 * course report page, and sends the punch request. A later call to checkAndShowPunchResult shows
 * the weekly result dialog once with that stored count and then clears it. Result dialogs attach
 * to the app's current top activity and are skipped when there is none.
 */
package com.fenratia.gkid.ui.course;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.common.core.ui.course.BannerTipsClick;
import app.common.core.ui.course.DismissDialogClick;
import app.common.core.ui.course.DismissStarDialogClick;
import app.common.core.ui.course.DismissWeekDialogClick;
import app.common.core.ui.course.EmptyClick;
import app.common.core.ui.course.PunchClick;
import app.common.core.ui.course.PunchErrorConsumer;
import app.common.core.ui.course.PunchSuccessConsumer;
import app.common.core.ui.course.RestClick;
import app.common.core.ui.course.ValidCardFilter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.CourseReport;
import com.fenratia.gkid.network.gkid.PunchReq;
import com.fenratia.gkid.network.gkid.PunchResultsRsp;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.IterableUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class PunchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private static final String TAG = "PunchAdapter";

  /**
   * Adapter-owned copy of the cards; addData replaces its contents, so the caller's list can
   * change later without affecting what is shown.
   */
  private List<PunchResultsRsp.DataBean.CardsBean> data = new ArrayList<>();
  /**
   * Pending star count for the weekly result dialog, set by showPunchForCourse and cleared by
   * checkAndShowPunchResult; 0 means nothing is pending.
   */
  private int punchGrowStarNum = 0;

  /**
   * Builds the monthly result dialog with star and gill counts prefixed by "+", e.g. 3 and 10 show
   * as "+3" and "+10"; returns without a dialog when no top activity exists.
   */
  private void showResultMonth(int starNum, int gillNum) {
    Activity context = App.getInstance().topActivity;
    if (context == null) {
      return;
    }
    Dialog dialog = new Dialog(context, R.style.dialog);
    View view = View.inflate(context, R.layout.dialog_punch_result_month, null);
    dialog.setContentView(view);

    ImageView close = view.findViewById(R.id.iv_close);
    TextView star = view.findViewById(R.id.tv_star);
    TextView gill = view.findViewById(R.id.tv_gill);

    star.setText("+" + starNum);
    gill.setText("+" + gillNum);

    close.setOnClickListener(new DismissDialogClick(dialog));

    dialog.show();
  }

  /**
   * Same pattern as the monthly dialog but with a single star count and its own dismiss handler.
   */
  private void showResultStar(int starNum) {
    Activity context = App.getInstance().topActivity;
    if (context == null) {
      return;
    }

    Dialog dialog = new Dialog(context, R.style.dialog);
    View view = View.inflate(context, R.layout.dialog_punch_result_star, null);
    dialog.setContentView(view);

    ImageView close = view.findViewById(R.id.iv_close);
    TextView num = view.findViewById(R.id.tv_star_num);

    num.setText("+" + starNum);

    close.setOnClickListener(new DismissStarDialogClick(dialog));

    dialog.show();
  }

  /**
   * Weekly result dialog, the only result dialog this adapter triggers, reached through
   * checkAndShowPunchResult.
   */
  private void showResultWeek(int starNum) {
    Activity context = App.getInstance().topActivity;
    if (context == null) {
      return;
    }

    Dialog dialog = new Dialog(context, R.style.dialog);
    View view = View.inflate(context, R.layout.dialog_punch_result_week, null);
    dialog.setContentView(view);

    ImageView close = view.findViewById(R.id.iv_close);
    TextView num = view.findViewById(R.id.tv_star);

    num.setText("+" + starNum);

    close.setOnClickListener(new DismissWeekDialogClick(dialog));

    dialog.show();
  }

  /**
   * Stores the star count before showing the dialog so the weekly result can be shown later with
   * the number this course awards.
   */
  public void showPunchForCourse(PunchResultsRsp.DataBean.CardsBean.WeeksBean.CoursesBean course, Context context, CourseReport report) {
    punchGrowStarNum = course.getStar_num();
    showPunch(context, report, course.getSchedule_id(), course.getReport_id());
  }

  /**
   * Holds one card's views; the numbered fields 1 to 5 map to courses 0 to 4 of the displayed
   * week, in weekday order.
   */
  public static class CourseViewHolder extends RecyclerView.ViewHolder {

    public ImageView bannerImage;
    public TextView bannerTips;

    public TextView continueDaysText;
    public ImageView starIcon1;
    public ImageView starIcon2;
    public ImageView starIcon3;
    public ImageView starIcon4;
    public ImageView starIcon5;

    public TextView weekLabel1;
    public TextView weekLabel2;
    public TextView weekLabel3;
    public TextView weekLabel4;
    public TextView weekLabel5;

    public TextView statusText1;
    public TextView statusText2;
    public TextView statusText3;
    public TextView statusText4;
    public TextView statusText5;

    public TextView punchLabel;
    public LinearLayout punchBackground;

    public CourseViewHolder(View itemView) {
      super(itemView);

      bannerImage = itemView.findViewById(R.id.iv_banner);
      DisplayUtil.reMeasure(bannerImage.getContext(), bannerImage, 0.3f);

      bannerTips = itemView.findViewById(R.id.tv_banner_tips);

      continueDaysText = itemView.findViewById(R.id.tv_continue_days);

      weekLabel1 = itemView.findViewById(R.id.tv_week_1);
      weekLabel2 = itemView.findViewById(R.id.tv_week_2);
      weekLabel3 = itemView.findViewById(R.id.tv_week_3);
      weekLabel4 = itemView.findViewById(R.id.tv_week_4);
      weekLabel5 = itemView.findViewById(R.id.tv_week_5);

      starIcon1 = itemView.findViewById(R.id.iv_gilly_star_1);
      starIcon2 = itemView.findViewById(R.id.iv_gilly_star_2);
      starIcon3 = itemView.findViewById(R.id.iv_gilly_star_3);
      starIcon4 = itemView.findViewById(R.id.iv_gilly_star_4);
      starIcon5 = itemView.findViewById(R.id.iv_gilly_star_5);

      statusText1 = itemView.findViewById(R.id.tv_status_1);
      statusText2 = itemView.findViewById(R.id.tv_status_2);
      statusText3 = itemView.findViewById(R.id.tv_status_3);
      statusText4 = itemView.findViewById(R.id.tv_status_4);
      statusText5 = itemView.findViewById(R.id.tv_status_5);

      punchLabel = itemView.findViewById(R.id.tv_punch);
      punchBackground = itemView.findViewById(R.id.ll_punch_bg);
    }

    /**
     * Sets the "+N" star text and picks icon and colour from the status: 20 shows success only
     * when the course was punched in its scheduled week, 30 looks active only on today's slot, and
     * every other status looks disabled.
     */
    private void punchText(PunchResultsRsp.DataBean.CardsBean.WeeksBean.CoursesBean course,
                           ImageView icon, TextView starText, boolean isToday) {
      int status = course.getStatus();
      starText.setText(new StringBuilder("+")
          .append(course.getStar_num())
          .toString());
      // Status 20 means punched; any status other than 20 and 30 is shown disabled
      switch (status) {
        case 20: {
          if (!course.isPunched_at_schedule_week()) {
            starText.setTextColor(0x57555555);
            icon.setImageResource(R.mipmap.icon_star_disabled);
          } else {
            starText.setTextColor(0xFFFF8C00);
            icon.setImageResource(R.mipmap.icon_star_success);
          }
          break;
        }
        case 30: {
          if (isToday) {
            starText.setTextColor(0xFF555555);
            icon.setImageResource(R.mipmap.icon_star);
          } else {
            starText.setTextColor(0x57555555);
            icon.setImageResource(R.mipmap.icon_star_disabled);
          }
          break;
        }
        default: {
          starText.setTextColor(0x57555555);
          icon.setImageResource(R.mipmap.icon_star_disabled);
          break;
        }
      }
    }

    /**
     * Loads a drawable resource with a centre crop and then rounds only the top corners, using a
     * 16dp radius converted to pixels for this context.
     */
    private void showImage(ImageView imageView, Integer id) {
      Glide.with(imageView.getContext())
          .load(id)
          .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(
              new CenterCrop(), new RoundedCornersTransformation(
              DisplayUtil.dp2px(imageView.getContext(), 16.0f), 0, RoundedCornersTransformation.CornerType.TOP))))
          .into(imageView);
    }

    /**
     * Compares year and day of year in the default time zone, so 23:59 yesterday and 00:01 today
     * count as different days. A null timestamp throws on unboxing.
     */
    public boolean isToday(Long timestamp) {
      Calendar todayCalendar = Calendar.getInstance();
      Calendar tmpCalendar = Calendar.getInstance();
      tmpCalendar.setTimeInMillis(timestamp);
      if (tmpCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)) {
        return todayCalendar.get(Calendar.DAY_OF_YEAR) - tmpCalendar.get(Calendar.DAY_OF_YEAR) == 0;
      }
      return false;
    }

    /**
     * Week number 3 gives the second banner and 4 the third; 1, 2 and any other value fall back to
     * the first.
     */
    public void updateBanner(int weekNo) {
      switch (weekNo) {
        case 3:
          showImage(bannerImage, R.mipmap.bg_banner_month_2);
          break;
        case 4:
          showImage(bannerImage, R.mipmap.bg_banner_month_3);
          break;
        default:
          showImage(bannerImage, R.mipmap.bg_banner_month_1);
          break;
      }
    }

    /**
     * Slot index 0 to 4 picks the label, icon and text views; a slot dated today gets the "today"
     * label in place of its weekday name, and indexes outside 0 to 4 change nothing.
     */
    public void updateDay(
        PunchResultsRsp.DataBean.CardsBean.WeeksBean.CoursesBean course,
        int weekNo) {
      boolean isToday = isToday(course.getTimestamp());
      switch (weekNo) {
        case 0: {
          weekLabel1.setText(isToday ? "今天" : "周一");
          weekLabel1.setTextColor(isToday ? 0xFF000000 : 0xFF808080);
          punchText(course, starIcon1, statusText1, isToday);
          break;
        }
        case 1: {
          weekLabel2.setText(isToday ? "今天" : "周二");
          weekLabel2.setTextColor(isToday ? 0xFF000000 : 0xFF808080);
          punchText(course, starIcon2, statusText2, isToday);
          break;
        }
        case 2: {
          weekLabel3.setText(isToday ? "今天" : "周三");
          weekLabel3.setTextColor(isToday ? 0xFF000000 : 0xFF808080);
          punchText(course, starIcon3, statusText3, isToday);
          break;
        }
        case 3: {
          weekLabel4.setText(isToday ? "今天" : "周四");
          weekLabel4.setTextColor(isToday ? 0xFF000000 : 0xFF808080);
          punchText(course, starIcon4, statusText4, isToday);
          break;
        }
        case 4: {
          weekLabel5.setText(isToday ? "今天" : "周五");
          weekLabel5.setTextColor(isToday ? 0xFF000000 : 0xFF808080);
          punchText(course, starIcon5, statusText5, isToday);
          break;
        }
        default:
          break;
      }
    }

    public void updateStatus(
        PunchResultsRsp.DataBean.CardsBean.WeeksBean week,
        int weekNo) {
      List<PunchResultsRsp.DataBean.CardsBean.WeeksBean.CoursesBean> courses = week.getCourses();
      // Only a full five-course week is drawn; with four courses, for example, every view keeps
      // whatever it showed before.
      if (courses == null || courses.size() != 5) {
        return;
      }
      // The banner comes from the week's own course week number.
      updateBanner(week.getCourse_week_no());
      continueDaysText.setText(String.valueOf(week.getContinue_punched_count()));
      updateDay(courses.get(0), 0);
      updateDay(courses.get(1), 1);
      updateDay(courses.get(2), 2);
      updateDay(courses.get(3), 3);
      updateDay(courses.get(4), 4);
    }
  }

  /**
   * Replaces rather than appends: the incoming list is run through ValidCardFilter, the old cards
   * are cleared, and the result is copied in. A null list is ignored and keeps the current cards.
   */
  public void addData(List<PunchResultsRsp.DataBean.CardsBean> data) {
    if (data == null) {
      return;
    }
    IterableUtil.filter(data, ValidCardFilter.INSTANCE);
    this.data.clear();
    this.data.addAll(data);
    notifyDataSetChanged();
  }

  public void checkAndShowPunchResult() {
    // Resetting to 0 after showing keeps the weekly dialog from appearing twice for one punch.
    if (punchGrowStarNum != 0) {
      showResultWeek(punchGrowStarNum);
      punchGrowStarNum = 0;
    }
  }

  @Override
  public int getItemCount() {
    return data.size();
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Each position gets its own view type, so RecyclerView only reuses a holder for the same
   * position.
   */
  @Override
  public int getItemViewType(int position) {
    return position;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
    Context context = holder.itemView.getContext();
    CourseViewHolder courseViewHolder = (CourseViewHolder) holder;
    PunchResultsRsp.DataBean.CardsBean card = data.get(position);

    // Any duration other than 1 counts as a full class, e.g. 1 gives false while 0 or 2 give true;
    // the flag only reaches the banner tips click handler.
    boolean isFullClass = card.getDuration() != 1;
    List<PunchResultsRsp.DataBean.CardsBean.WeeksBean> cards = card.getWeeks();

    // Without weeks, the week and punch views are not updated at all; only the banner tips
    // listener is set below.
    if (cards != null && !cards.isEmpty()) {
      // The last week in the list is treated as the current one.
      int currentWeekIndex = cards.size() - 1;

      PunchResultsRsp.DataBean.CardsBean.WeeksBean week = cards.get(currentWeekIndex);
      courseViewHolder.updateStatus(week, currentWeekIndex);

      List<PunchResultsRsp.DataBean.CardsBean.WeeksBean.CoursesBean> courses = week.getCourses();
      boolean hasTodayClass = false;
      boolean isTodayPunched = false;
      if (courses != null) {
        // If several courses fall on today, the status of the last one in the list decides whether
        // today counts as punched.
        for (PunchResultsRsp.DataBean.CardsBean.WeeksBean.CoursesBean item : courses) {
          if (courseViewHolder.isToday(item.getTimestamp())) {
            hasTodayClass = true;
            isTodayPunched = item.getStatus() == 20;
          }
        }
      }

      // Three button states: punched today gets the ticked icon and a click that does nothing; a
      // course today not yet punched gets a PunchClick bound to this adapter and the current week;
      // no course today shows the resting state with a RestClick.
      if (hasTodayClass && isTodayPunched) {
        courseViewHolder.punchLabel.setText("已打卡");
        Drawable drawable = courseViewHolder.punchLabel.getContext().getResources().getDrawable(R.mipmap.icon_ticked_received);
        courseViewHolder.punchLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        courseViewHolder.punchBackground.setBackgroundResource(R.drawable.bg_gray_24_2);
        courseViewHolder.punchBackground.setOnClickListener(EmptyClick.INSTANCE);
      } else if (hasTodayClass) {
        courseViewHolder.punchLabel.setText("立即打卡");
        courseViewHolder.punchLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        courseViewHolder.punchBackground.setBackgroundResource(R.drawable.bg_orange_24_2);
        courseViewHolder.punchBackground.setOnClickListener(new PunchClick(this, cards, currentWeekIndex, courseViewHolder, context));
      } else {
        courseViewHolder.punchLabel.setText("休息中");
        courseViewHolder.punchLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        courseViewHolder.punchBackground.setBackgroundResource(R.drawable.bg_orange_24_3);
        courseViewHolder.punchBackground.setOnClickListener(new RestClick(courseViewHolder));
      }
    }
    courseViewHolder.bannerTips.setOnClickListener(new BannerTipsClick(context, isFullClass));
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_punch, viewGroup, false);
    return new CourseViewHolder(v);
  }

  /**
   * The request result is observed on the main thread; success goes to the shared success consumer
   * and failures to an error consumer bound to the calling context.
   */
  public void punch(Context context, String scheduleId) {
    NetworkApi.getInstance().punch(new PunchReq(scheduleId))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(PunchSuccessConsumer.INSTANCE, new PunchErrorConsumer(context));
  }

  /**
   * Configures and shows the punch dialog first and then sends the punch request, so the dialog is
   * on screen whatever the request outcome.
   */
  public void showPunch(Context context, CourseReport report, String scheduleId, String reportId) {
    PunchDialog dialog = new PunchDialog(context);
    dialog.setReport(report);
    dialog.setSchedule_id(scheduleId);
    // The page address joins the H5 host from NetworkApi, the report page path, the given report
    // id as the id parameter, and a share source parameter.
    String url = new StringBuilder()
        .append("https://")
        .append(NetworkApi.getInstance().getH5Host())
        .append("/app/parent-report/screport.html?id=")
        .append(reportId)
        .append("&source=share")
        .toString();
    dialog.setUrl(url);
    dialog.show();

    punch(context, scheduleId);
  }
}
