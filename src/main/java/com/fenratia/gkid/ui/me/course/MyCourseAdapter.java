/*
 * RecyclerView adapter that shows each reading or trial-reading course as a card with title, days
 * elapsed, level, remaining-weeks status and an animated progress bar. updateCourses refills the
 * list shared with the activity and rebinds every row. onBindViewHolder fills the card one of two
 * ways depending on the course type: trial courses measure progress in days out of 7, and others
 * in weeks out of 24. Tapping a card posts a PurchaseEvent.
 */
package com.fenratia.gkid.ui.me.course;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.user.Course;
import com.fenratia.gkid.ui.home.PurchaseEvent;
import com.fenratia.gkid.utils.IterableUtil;
import com.jakewharton.rxbinding3.view.RxView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class MyCourseAdapter extends RecyclerView.Adapter<MyCourseAdapter.Holder> {
    private List<Course> data;

    MyCourseAdapter(List<Course> courses) {
        this.data = courses;
    }

    /**
     * The filter keeps reading and trial-reading courses. data's contents are then replaced rather
     * than its reference, so the list object the activity passed in stays the one shown.
     */
    final void updateCourses(List<Course> courses){

        IterableUtil.filter(courses, c ->
                "reading".equals(c.getCourse_type()) || "trial-reading".equals(c.getCourse_type()));

        data.clear();
        data.addAll(courses);
        // A full rebind is used because the whole list is replaced.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_course, viewGroup, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int i) {
        Course course = data.get(i);
        Context ctx = holder.itemView.getContext();
        // Any course type other than trial-reading falls through to the regular reading branch
        // below.
        if("trial-reading".equalsIgnoreCase(course.getCourse_type())) {
            String title = "GKid 英语" + ctx.getText(R.string.text_trial_reading);
            holder.titleView.setText(title);

            holder.dayView.setText(String.valueOf(course.getDays_elapsed()));

            String level = "L" + course.getLevel();
            holder.courseView.setText("体验课等级");
            holder.levelView.setText(level);
            holder.levelUpView.setVisibility(View.GONE);

            // A trial with no days left hides the status block and shows the end image instead.
            if (course.getDays_remaining() == 0) {
                holder.statusLayout.setVisibility(View.GONE);
                holder.endImage.setVisibility(View.VISIBLE);
            } else {
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.endImage.setVisibility(View.GONE);

                holder.weekView.setTextColor(0xFFFF7605);
                // Trials always show 0 weeks left, in the orange color.
                holder.weekView.setText("0");
            }

            String progressTitle = String.format("%s Week 1/1", level);
            holder.progressTitleView.setText(progressTitle);

            // Progress is days out of a 7-day trial. For example, 3 days gives 0.428…, shown as
            // 42% because intValue truncates.
            float p = ((float) course.getDays_elapsed() / 7);
            holder.progressTextView.setText(Float.valueOf(p * 100).intValue() + "%");

            // The animation scales x from 0 to p with y fixed, using the default pivot at the left
            // edge, so the bar grows rightward; fillAfter holds the final width.
            ScaleAnimation animation = new ScaleAnimation(0f, p, 1f, 1f);
            animation.setDuration(500);
            animation.setFillAfter(true);
            holder.progressView.startAnimation(animation);
        } else {
            String title = "GKid 英语" + ctx.getText(R.string.text_reading);
            holder.titleView.setText(title);

            holder.dayView.setText(String.valueOf(course.getDays_elapsed()));

            String level = "L" + course.getLevel();
            holder.courseView.setText(R.string.text_starting);
            holder.levelView.setText(level);
            holder.levelUpView.setVisibility(View.VISIBLE);
            // Weeks left include the current week, so week 5 gives 24 - 5 + 1 = 20, and level 2
            // upgrades to 3.
            holder.levelUpView.setText(String.format(ctx.getString(R.string.text_level_upgrade), 24 - course.getCourse_week_no() + 1, course.getLevel() + 1));

            holder.statusLayout.setVisibility(View.VISIBLE);
            holder.endImage.setVisibility(View.GONE);

            // Whole weeks remaining are truncated, so 13 days gives 1. Anything from 0 to 6 days
            // gives 0 and turns the text orange instead of blue.
            int w = course.getDays_remaining() / 7;
            holder.weekView.setText(String.valueOf(w));
            if (w == 0) {
                holder.weekView.setTextColor(0xFFFF7605);
            } else {
                holder.weekView.setTextColor(0xFF00ACFF);
            }

            String progressTitle = String.format("%s Week %d/%d", level, course.getCourse_week_no(), 24);
            holder.progressTitleView.setText(progressTitle);

            // Week 6 of 24 gives 0.25, shown as 25% and scaled to a quarter of the bar.
            float p = ((float) course.getCourse_week_no() / 24);
            holder.progressTextView.setText(Float.valueOf(p * 100).intValue() + "%");

            ScaleAnimation animation = new ScaleAnimation(0f, p, 1f, 1f);
            animation.setDuration(500);
            animation.setFillAfter(true);
            holder.progressView.startAnimation(animation);
        }

        // Presses within 2 seconds of an accepted one are dropped, and the event makes
        // MyCourseActivity finish.
        RxView.clicks(holder.itemView)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(v -> EventBus.getDefault().post(new PurchaseEvent(false)));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Each child view is looked up once per inflated row, so binding only has to set values.
     */
    class Holder extends RecyclerView.ViewHolder {
        TextView titleView;
        ConstraintLayout statusLayout;
        TextView dayView;
        TextView courseView;
        TextView levelView;
        TextView weekView;
        ImageView endImage;
        TextView levelUpView;
        TextView progressTitleView;
        TextView progressTextView;
        View progressView;

        Holder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            statusLayout = itemView.findViewById(R.id.cl_status);
            weekView = itemView.findViewById(R.id.tv_week);
            endImage = itemView.findViewById(R.id.iv_end);
            dayView = itemView.findViewById(R.id.tv_day);
            levelView = itemView.findViewById(R.id.tv_level);
            courseView = itemView.findViewById(R.id.tv_course);
            levelUpView = itemView.findViewById(R.id.tv_level_up);
            progressView = itemView.findViewById(R.id.v_progress);
            progressTitleView = itemView.findViewById(R.id.tv_progress_title);
            progressTextView = itemView.findViewById(R.id.tv_progress);
        }
    }
}
