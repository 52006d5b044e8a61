package app.common.core.ui.course;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.PunchResultsRsp;
import com.fenratia.gkid.ui.course.PunchAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 * "立即打卡": takes today's lesson of the current week, fetches its course report (the poster is
 * built from it) and hands both to the adapter, which shows the punch dialog and punches.
 */
public class PunchClick implements View.OnClickListener {
    private final PunchAdapter adapter;
    private final List<PunchResultsRsp.DataBean.CardsBean.WeeksBean> weeks;
    private final int weekIndex;
    private final PunchAdapter.CourseViewHolder holder;
    private final Context context;

    public PunchClick(PunchAdapter adapter, List<PunchResultsRsp.DataBean.CardsBean.WeeksBean> weeks, int weekIndex,
                      PunchAdapter.CourseViewHolder holder, Context context) {
        this.adapter = adapter;
        this.weeks = weeks;
        this.weekIndex = weekIndex;
        this.holder = holder;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        PunchResultsRsp.DataBean.CardsBean.WeeksBean.CoursesBean today = null;
        // The same rule as the row: if several lessons fall on today, the last one counts.
        for (PunchResultsRsp.DataBean.CardsBean.WeeksBean.CoursesBean course : weeks.get(weekIndex).getCourses()) {
            if (holder.isToday(course.getTimestamp())) {
                today = course;
            }
        }
        if (today == null) {
            return;
        }
        final PunchResultsRsp.DataBean.CardsBean.WeeksBean.CoursesBean course = today;
        NetworkApi.getInstance().getCourseReport(course.getReport_id())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(report -> adapter.showPunchForCourse(course, context, report),
                        throwable -> Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show());
    }
}
