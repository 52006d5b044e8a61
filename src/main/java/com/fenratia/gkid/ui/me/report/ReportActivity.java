/*
 * Shows a child's weekly reports grouped by month: a horizontal strip of month blocks above a
 * vertical list of the weeks that start in the focused month. onCreate requests the reports for
 * the current child, and refreshAll sorts them by week start. refreshAll then builds
 * MonthAdapter's run of consecutive months from the earliest report to the latest, and loads the
 * month at index 2, or the last month if there are fewer. When scrolling stops, the month under
 * the strip's center replaces the list; tapping a block does the same at once. The reports field
 * is set by refreshAll and read by refreshReports, so it must be filled before any month is
 * selected.
 */
package com.fenratia.gkid.ui.me.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.network.user.WeeklyReportRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.base.WebActivity;
import com.fenratia.gkid.ui.main.SwitchTabEvent;
import com.fenratia.gkid.utils.DateUtil;
import com.fenratia.gkid.widget.EmptyView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ReportActivity extends BaseActivity {
    private static final String TAG = "ReportActivity";

    private RecyclerView monthSelect;
    private RecyclerView reportList;

    private List<WeeklyReportRsp> reports;
    private ReportAdapter reportAdapter;
    private EmptyView ev_empty;

    /**
     * Format of the getStart_of_week strings, used both to parse them and, in ReportAdapter, to
     * format the computed week end.
     */
    private String pattern = "yyyy-MM-dd";

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ReportActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(getString(R.string.title_report));

        LoginRsp.ChildBean child = App.getInstance().getChild();
        // Without a current child no request is made, and the views keep their layout defaults.
        if (child == null) {
            return;
        }

        // Results are delivered on the main thread because refreshAll changes views; an error is
        // only logged, which leaves the screen unchanged.
        Disposable disposable = NetworkApi.getInstance()
                .getWeeklyReports(0, 100, child.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshAll, error -> Log.d(TAG, error.toString()));
        addDisposable(disposable);
    }

    @Override
    public final void findViews() {
        super.findViews();

        ev_empty = findViewById(R.id.ev_empty);
        // The empty view's action posts a SwitchTabEvent for tab 0 and then closes this screen.
        ev_empty.init(R.mipmap.img_noreport, "暂无报告", "完成课程获得课程报告每周生成周报", v -> {
            EventBus.getDefault().post(new SwitchTabEvent(0));
            finish();
        });

        monthSelect = findViewById(R.id.rv_month_select);
        reportList = findViewById(R.id.rv_report_list);
    }

    private void refreshAll(List<WeeklyReportRsp> _reports) {
        // Sorts ascending by week start, because MonthAdapter takes the first and last elements as
        // the earliest and latest reports.
        Collections.sort(_reports, (o1, o2) -> {
            if (DateUtil.getStringToDate(o1.getStart_of_week(), pattern) < DateUtil.getStringToDate(o2.getStart_of_week(), pattern)) {
                return -1;
            }
            return 1;
        });
        reports = _reports;

        Log.d(TAG, "" + reports.size() + " reports");

        if (reports.isEmpty()) {
            ev_empty.show();
            monthSelect.setVisibility(View.GONE);
            reportList.setVisibility(View.GONE);
        } else {
            ev_empty.hide();
            monthSelect.setVisibility(View.VISIBLE);
            reportList.setVisibility(View.VISIBLE);
        }

        // A new layout manager, adapter and scroll listener are attached on each call.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        monthSelect.setLayoutManager(layoutManager);
        MonthAdapter monthAdapter = new MonthAdapter(this, reports);
        monthSelect.setAdapter(monthAdapter);
        monthSelect.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // A drag that scrolls nothing leaves this start value in place, so it must be a month
            // that exists.
            int focusIndex = Math.min(2, monthAdapter.getItemCount() - 1);
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The list is reloaded only when scrolling stops, using the index last computed in
                // onScrolled, so intermediate positions during a fling do not rebuild it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Log.d(TAG, "idle");
                    monthAdapter.refreshReportsAtIndex(focusIndex);
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Log.d(TAG, "settling");
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    Log.d(TAG, "dragging");
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Summing each horizontal delta gives the distance the strip has scrolled since
                // this counter was zero, which setFocusMiddle needs to turn the visible center
                // into content coordinates.
                scrollOffset += dx;
                Log.d(TAG, "offset " + scrollOffset);
                focusIndex = setFocusMiddle(monthSelect);
            }
        });
        // With no months, timeslots is empty and refreshReportsAtIndex would throw, so nothing is
        // selected.
        if (monthAdapter.getItemCount() > 0) {
            // With five months this picks index 2, with two months index 1, and with one month
            // index 0.
            int initialIndex = Math.min(2, monthAdapter.getItemCount() - 1);
            monthAdapter.refreshReportsAtIndex(initialIndex);
            // Posted because the strip's children are laid out only after this method returns, and
            // before that setFocus would find no children to style.
            monthSelect.post(() -> setFocus(initialIndex));
        }
    }

    int scrollOffset = 0;
    /**
     * Highlights the attached child whose slot holds the strip's center, assuming every block is
     * as wide as the child. Example: strip width 1080, scrollOffset 300, blocks 200 wide: middle
     * is 840, which lies in (800, 1000], so position 4 is enlarged and returned. It returns 0 when
     * no child matches.
     */
    private int setFocusMiddle(RecyclerView rv) {
        int middle = scrollOffset + rv.getWidth() / 2;
        RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        int count = layoutManager.getChildCount();
        int focus = 0;
        for (int i = 0; i < count; i++) {
            View v = layoutManager.getChildAt(i);
            // The tag holds the adapter position set in onBindViewHolder, so only attached, bound
            // children can be styled.
            int pos = (int) v.getTag();
            int l = pos * v.getWidth();
            int r = (pos + 1) * v.getWidth();
            if (l < middle && r >= middle) {
                v.setAlpha(0.8f);
                v.setScaleX(1.1f);
                v.setScaleY(1.1f);
                focus = pos;
            } else {
                v.setAlpha(0.3f);
                v.setScaleX(0.8f);
                v.setScaleY(0.8f);
            }
        }
        Log.d(TAG, "focus on middle: " + focus);
        return focus;
    }

    /**
     * Styles the blocks by adapter position rather than geometry. It returns index when that child
     * is attached, otherwise 0.
     */
    private int setFocus(int index) {
        RecyclerView.LayoutManager layoutManager = monthSelect.getLayoutManager();
        int count = layoutManager.getChildCount();
        int focus = 0;
        for (int i = 0; i < count; i++) {
            View v = layoutManager.getChildAt(i);
            int pos = (int) v.getTag();
            if (pos == index) {
                v.setAlpha(0.8f);
                v.setScaleX(1.1f);
                v.setScaleY(1.1f);
                focus = pos;
            } else {
                v.setAlpha(0.3f);
                v.setScaleX(0.8f);
                v.setScaleY(0.8f);
            }
        }
        Log.d(TAG, "focus on position: " + index);
        return focus;
    }

    /**
     * Keeps the sorted reports whose week start falls in the same calendar month and year as time,
     * using the default time zone, and shows them in a fresh ReportAdapter. A week that starts
     * late in one month and ends in the next is listed only under its starting month.
     */
    private void refreshReports(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int m1 = c.get(Calendar.MONTH);
        int y1 = c.get(Calendar.YEAR);

        ArrayList<WeeklyReportRsp> reportsInOneMonth = new ArrayList<>();
        for (WeeklyReportRsp report : reports) {
            long millis = DateUtil.getStringToDate(report.getStart_of_week(), pattern);
            c.setTimeInMillis(millis);
            int m2 = c.get(Calendar.MONTH);
            int y2 = c.get(Calendar.YEAR);
            // The year must match too, since month numbers repeat every year.
            if (m1 == m2 && y1 == y2) {
                reportsInOneMonth.add(report);
                Log.d(TAG, "m2: " + m2 + ", date: " + report.getStart_of_week());
            }
        }
        Log.d(TAG, "" + reportsInOneMonth.size() + " reports in slot, m1: " + m1);
        reportAdapter = new ReportAdapter(ReportActivity.this);
        reportAdapter.reports = reportsInOneMonth;
        reportList.setAdapter(this.reportAdapter);
        reportList.setLayoutManager(new LinearLayoutManager(this));
        reportAdapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_report;
    }

    /**
     * Builds one block for each calendar month from the earliest report to the latest, inclusive,
     * including months that have no reports.
     */
    public class MonthAdapter extends RecyclerView.Adapter<MonthAdapter.ViewHolder> {

        private int totalBlocks;
        private LayoutInflater mInflater;
        private ArrayList<Long> timeslots = new ArrayList<>();

        public MonthAdapter(Context context, List<WeeklyReportRsp> allReports) {
            this.mInflater = LayoutInflater.from(context);

            // no reports: no month blocks
            if (allReports.isEmpty()) {
                return;
            }

            // The list must already be sorted ascending, or the block count can come out zero or
            // negative.
            WeeklyReportRsp rFirst = allReports.get(0);
            WeeklyReportRsp rLast = allReports.get(allReports.size() - 1);

            Calendar c = Calendar.getInstance();

            long millis = DateUtil.getStringToDate(rLast.getStart_of_week(), pattern);
            c.setTimeInMillis(millis);
            int m1 = c.get(Calendar.MONTH);
            int y1 = c.get(Calendar.YEAR);

            millis = DateUtil.getStringToDate(rFirst.getStart_of_week(), pattern);
            c.setTimeInMillis(millis);
            int m2 = c.get(Calendar.MONTH);
            int y2 = c.get(Calendar.YEAR);
            // Example: first report in November (m2 = 10), last in February of the next year (m1 =
            // 1, y1 - y2 = 1): 12 + 1 - 10 + 1 = 4 blocks.
            totalBlocks = (y1 - y2) * 12 + m1 - m2 + 1;
            int index = 0;
            // c starts at the earliest week start, and each step moves it one month on.
            // Calendar.add clamps the day of month, so every stored instant stays in the intended
            // month, and only month and year are read from it later.
            while (index < totalBlocks) {
                Log.d(TAG, "block " + index + ", time: " + c.get(Calendar.MONTH));
                timeslots.add(millis);
                c.add(Calendar.MONTH, 1);
                millis = c.getTimeInMillis();
                index++;

            }
            Log.d(TAG, "total blocks " + totalBlocks);
        }

        /**
         * index must lie in [0, totalBlocks), or timeslots.get throws.
         */
        public void refreshReportsAtIndex(int index) {
            long time = timeslots.get(index);
            refreshReports(time);
        }

        @Override
        public int getItemCount() {
            return totalBlocks;
        }

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_report_month, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MonthAdapter.ViewHolder holder, final int position) {
            long time = timeslots.get(position);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(time);
            int m1 = c.get(Calendar.MONTH);
            int y1 = c.get(Calendar.YEAR);

            Log.d(TAG, "time " + time + ", m1: " + m1 + ", index " + position);

            // Calendar.MONTH counts from zero, hence the + 1.
            holder.monthText.setText((m1 + 1) + "月");
            holder.yearText.setText(String.valueOf(y1));
            // setFocusMiddle and setFocus read this tag to map a view back to its position.
            holder.itemView.setTag(position);
            // A tap highlights the block and reloads the list without scrolling the strip, so the
            // scroll listener's focusIndex keeps its last value until the next scroll.
            holder.itemView.setOnClickListener(v -> {
                setFocus(position);
                refreshReportsAtIndex(position);
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView monthText;
            TextView yearText;

            ViewHolder(View itemView) {
                super(itemView);
                monthText = itemView.findViewById(R.id.tv_month);
                yearText = itemView.findViewById(R.id.tv_year);
            }
        }
    }

    /**
     * Lists the weeks of one month. The reports field must be assigned before the adapter is
     * attached, because getItemCount reads it directly.
     */
    public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ViewHolder> {

        private LayoutInflater mInflater;
        public List<WeeklyReportRsp> reports;

        public ReportAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return reports.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_report_week_entry, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ReportAdapter.ViewHolder holder, final int position) {
            WeeklyReportRsp report = reports.get(position);

            holder.weekText.setText("Week " + report.getWeek_num());

            long stringToDate = DateUtil.getStringToDate(report.getStart_of_week(), pattern);
            // 4 * 24 * 3600 * 1000 = 345,600,000 ms, which fits in an int, so the shown end date
            // is the start plus four days.
            stringToDate += (4 * 24 * 3600 * 1000);    // add 4 days
            String date2 = DateUtil.getDateToString(stringToDate, pattern);

            holder.durationText.setText(report.getStart_of_week() + " ~ " + date2);
            holder.dayText.setText("" + report.getDays_count());

            holder.itemView.setOnClickListener(v -> {
                // Opens the report's web page, chosen by the report's id, in WebActivity.
                String url = "https://www.learning.example/app/parent-report/week.html?id=" + report.getId() + "&from=app";
                String title = "课程报告";
                WebActivity.launch(ReportActivity.this, url, title);
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView weekText;
            TextView durationText;
            TextView dayText;

            ViewHolder(View itemView) {
                super(itemView);
                weekText = itemView.findViewById(R.id.tv_week);
                durationText = itemView.findViewById(R.id.tv_duration);
                dayText = itemView.findViewById(R.id.tv_day);
            }
        }
    }

}
