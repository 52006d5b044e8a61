/*
 * Shows a child's weekly course reports grouped by month. onCreate requests the reports and hands
 * them, on the main thread, to refreshAll, which sorts them by week start, fills a horizontal
 * strip with one item per calendar month from the first report's month to the last, and focuses an
 * initial month. Tapping a month or letting the strip come to rest calls refreshReports, which
 * filters the sorted weeklyReports down to that month and year and shows them in the vertical
 * list, where tapping a week opens its report in WebActivity. Focus in the strip is found from
 * item tags and the running scrollOffset.
 */
package com.fenratia.gkid.ui.me.course;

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
import com.fenratia.gkid.network.user.WeeklyReportRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.base.WebActivity;
import com.fenratia.gkid.utils.DateUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReportActivity extends BaseActivity {

    private static final String TAG = "ReportActivity";

    RecyclerView monthList;
    RecyclerView reportList;

    ReportAdapter reportAdapter;
    List<WeeklyReportRsp> weeklyReports;
    /**
     * Format of each report's start_of_week string, used for every parse and for the end date
     * shown.
     */
    String datePattern = "yyyy-MM-dd";

    /**
     * Total horizontal scroll of the month strip in pixels, summed from onScrolled deltas;
     * setFocusMiddle adds it to half the view width to find the centred item.
     */
    int scrollOffset = 0;

    public static void launch(Context context) {
        Intent intent = new Intent(context, ReportActivity.class);
        context.startActivity(intent);
    }

    public class MonthAdapter extends RecyclerView.Adapter<MonthAdapter.ViewHolder> {

        private ArrayList<Long> timeslots = new ArrayList<>(); // 月份选择滑块

        private LayoutInflater mInflater;
        private int totalBlocks;

        /**
         * Needs a non-empty list sorted oldest first, as refreshAll provides: the first entry
         * gives the earliest month and the last the latest.
         */
        public MonthAdapter(Context context, List<WeeklyReportRsp> reports) {
            this.mInflater = LayoutInflater.from(context);
            WeeklyReportRsp firstWeek = reports.get(0);
            WeeklyReportRsp lastWeek = reports.get(reports.size() - 1);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(DateUtil.getStringToDate(lastWeek.getStart_of_week(), datePattern));
            int m1 = calendar.get(Calendar.MONTH);
            int y1 = calendar.get(Calendar.YEAR);
            long time = DateUtil.getStringToDate(firstWeek.getStart_of_week(), datePattern);
            calendar.setTimeInMillis(time);
            int m2 = calendar.get(Calendar.MONTH);
            int y2 = calendar.get(Calendar.YEAR);
            int month = m1 - m2 + 1;
            // Counts calendar months inclusively. Same year, months 3 to 5: 5 − 3 + 1 = 3. Month
            // index 10 of one year to month 1 of the next: month = 1 − 10 + 1 = −8, plus 12 × 1
            // gives 4 blocks.
            totalBlocks = (y2 == y1) ? month : (12 * (y1 - y2) + month);
            for (int i = 0; i < totalBlocks; i++) {
                Log.d(TAG, "block " + i + ", time: " + calendar.get(Calendar.MONTH));
                timeslots.add(time);
                // Each slot keeps a timestamp one calendar month after the previous one; only its
                // month and year are read later.
                calendar.add(Calendar.MONTH, 1);
                time = calendar.getTimeInMillis();
            }
            Log.d(TAG, "total blocks " + totalBlocks);
        }

        @Override
        public int getItemCount() {
            return totalBlocks;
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

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            long entryTime = timeslots.get(position);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(entryTime);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            Log.d(TAG, "time " + entryTime + ", m1: " + month + ", index " + position);
            // Calendar.MONTH counts from 0, so 1 is added for display.
            holder.monthText.setText((month + 1) + "月");
            holder.yearText.setText(String.valueOf(year));
            // The tag carries the adapter position so setFocus and setFocusMiddle can map
            // on-screen children back to months.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(v -> {
                outerActivity().setFocus(position);
                refreshReportsAtIndex(position);
            });
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_report_month, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        /**
         * The position indexes timeslots, so it must be below getItemCount.
         */
        public void refreshReportsAtIndex(int pos) {
            long time = timeslots.get(pos);
            refreshReports(time);
        }

        private ReportActivity outerActivity() {
            return ReportActivity.this;
        }
    }

    public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ViewHolder> {

        /**
         * Assigned directly by refreshReports before the adapter is attached; holds only the weeks
         * of one month.
         */
        public List<WeeklyReportRsp> reports;

        private LayoutInflater mInflater;

        public ReportAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return reports.size();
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

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            WeeklyReportRsp rsp = reports.get(position);
            holder.weekText.setText("Week " + rsp.getWeek_num());
            // The shown range ends five days after the week start: 5 × 24 × 3600 × 1000 =
            // 432,000,000 ms, which still fits in an int.
            String dateStr = DateUtil.getDateToString(DateUtil.getStringToDate(rsp.getStart_of_week(), datePattern) + 5 * 24 * 3600 * 1000, datePattern);
            holder.durationText.setText(rsp.getStart_of_week() + " ~ " + dateStr);
            holder.dayText.setText(String.valueOf(rsp.getDays_count()));
            // 点击报告，跳转
            ReportAdapter adapter = this;
            // Opens the web report page for this report's id, titled as a course report, in
            // WebActivity.
            holder.itemView.setOnClickListener(v -> {
                String url = "https://www.kids-course.example/app/parent-report/week.html?id=" + rsp.getId() + "&from=app";
                WebActivity.launch(adapter.outerActivity(), url, "课程报告");
            });
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_report_week_entry, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        private ReportActivity outerActivity() {
            return ReportActivity.this;
        }
    }

    /**
     * An empty result returns before any adapter is set, leaving both lists empty and
     * weeklyReports null.
     */
    private void refreshAll(List<WeeklyReportRsp> reports) {
        if (reports.isEmpty()) {
            return;
        }
        // Orders reports by parsed week start, earliest first, which MonthAdapter and the month
        // strip rely on.
        Collections.sort(reports, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                WeeklyReportRsp r1 = (WeeklyReportRsp) o1;
                WeeklyReportRsp r2 = (WeeklyReportRsp) o2;
                return DateUtil.getStringToDate(r1.getStart_of_week(), datePattern) < DateUtil.getStringToDate(r2.getStart_of_week(), datePattern) ? -1 : 1;
            }
        });
        weeklyReports = reports;
        Log.d(TAG, reports.size() + " reports");
        LinearLayoutManager monthLayoutManager = new LinearLayoutManager(this);
        monthLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        monthList.setLayoutManager(monthLayoutManager);
        MonthAdapter monthAdapter = new MonthAdapter(this, reports);
        monthList.setAdapter(monthAdapter);
        // Posted so it runs after the strip has laid out its children, which setFocus needs. The
        // first focused month is the third, or the last when fewer exist: with one month it is 0,
        // with five it is 2.
        monthList.post(() -> {
            int initial = Math.min(2, monthAdapter.getItemCount() - 1);
            setFocus(initial);
            monthAdapter.refreshReportsAtIndex(initial);
        });

        // 初始化滑动列表
        monthList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Index of the month last found under the centre; it is the month loaded once
            // scrolling stops.
            int focusIndex = 2; // 默认聚焦第三位

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Reports are reloaded only when the strip comes to rest, not on every scroll
                // step.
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
                // dx is the change since the previous call, so summing gives the offset from the
                // start of the strip.
                scrollOffset += dx;
                Log.d(TAG, "offset " + scrollOffset);
                focusIndex = setFocusMiddle(monthList);
            }
        });
    }

    // 刷新当前时间段内的周日志
    private void refreshReports(long time) {
        // The same Calendar is reused for each report once the target month and year have been
        // read from it.
        Calendar curTime = Calendar.getInstance();
        curTime.setTimeInMillis(time);
        int month = curTime.get(Calendar.MONTH);
        int year = curTime.get(Calendar.YEAR);
        ArrayList<WeeklyReportRsp> inSlotReports = new ArrayList<>();
        for (WeeklyReportRsp rsp : weeklyReports) {
            long entry = DateUtil.getStringToDate(rsp.getStart_of_week(), datePattern);
            curTime.setTimeInMillis(entry);
            int m2 = curTime.get(Calendar.MONTH);
            int y2 = curTime.get(Calendar.YEAR);
            if (month == m2 && year == y2) {
                inSlotReports.add(rsp);
                Log.d(TAG, "m2: " + m2 + ", date: " + rsp.getStart_of_week());
            }
        }
        Log.d(TAG, inSlotReports.size() + " reports in slot, m1: " + month);
        // A new adapter with a new layout manager replaces the old one on each refresh.
        reportAdapter = new ReportAdapter(this);
        reportAdapter.reports = inSlotReports;
        reportList.setAdapter(reportAdapter);
        reportList.setLayoutManager(new LinearLayoutManager(this));
        reportAdapter.notifyDataSetChanged();
    }

    @Override
    public final void findViews() {
        super.findViews();
        monthList = findViewById(R.id.rv_month_select);
        reportList = findViewById(R.id.rv_report_list);
    }

    // 高亮指定位置的月份，其余月份变暗
    private int setFocus(int pos) {
        // Only children currently attached to the strip are restyled; a month scrolled off screen
        // keeps whatever look it had. Returns pos when that month is on screen and 0 otherwise.
        RecyclerView.LayoutManager mManager = monthList.getLayoutManager();
        int count = mManager.getChildCount();
        int cur = 0;
        for (int i = 0; i < count; i++) {
            View v = mManager.getChildAt(i);
            int index = (int) v.getTag();
            if (index == pos) {
                v.setAlpha(0.8f);
                v.setScaleX(1.1f);
                v.setScaleY(1.1f);
                cur = index;
            } else {
                v.setAlpha(0.3f);
                v.setScaleX(0.8f);
                v.setScaleY(0.8f);
            }
        }
        Log.d(TAG, "focus on position: " + pos);
        return cur;
    }

    private int setFocusMiddle(RecyclerView recyclerView) {
        // Works in content coordinates: the item whose span from index × width to (index + 1) ×
        // width contains scrollOffset plus half the view width is centred. With a 1080 px strip,
        // 270 px items and scrollOffset 540, middle is 1080, which falls in item 3's span
        // 810..1080.
        int middle = scrollOffset + recyclerView.getWidth() / 2;
        RecyclerView.LayoutManager mManager = recyclerView.getLayoutManager();
        int count = mManager.getChildCount();
        int cur = 0;
        for (int i = 0; i < count; i++) {
            View v = mManager.getChildAt(i);
            int index = (int) v.getTag();
            // Takes every month item to have the same width as this child.
            int s1 = index * v.getWidth();
            int s2 = (index + 1) * v.getWidth();
            if (s1 < middle && s2 >= middle) {
                v.setAlpha(0.8f);
                v.setScaleX(1.1f);
                v.setScaleY(1.1f);
                cur = index;
            } else {
                v.setAlpha(0.3f);
                v.setScaleX(0.8f);
                v.setScaleY(0.8f);
            }
        }
        Log.d(TAG, "focus on middle: " + cur);
        // Returns 0 when no attached child covers the centre.
        return cur;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_report;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(getString(R.string.title_report));

        // Requests reports for the current child; results arrive on the main thread because
        // refreshAll touches views, and errors are only logged.
        addDisposable(NetworkApi.getInstance().getWeeklyReports(0, 100,
                App.getInstance().getChild().getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshAll, throwable -> {
                    Log.d(TAG, throwable.toString());
                }));
    }
}
