/*
 * Feeds a RecyclerView with course rows, optionally preceded by one header row that the owner
 * supplies through the package-visible headerView field. When the header is present, every course
 * row moves down one position: getItemViewType, getItemCount and onBindViewHolder each check
 * headerView and add or subtract one. Course clicks go to a single OnItemClickListener with the
 * index into courses, not the adapter position. The performItemClick overloads reuse that listener
 * to simulate a click on the first course of the trial or non-trial kind.
 */
package com.fenratia.gkid.ui.home;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.gkid.CourseListRsp;
import com.fenratia.gkid.network.user.Coupon;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {

    private static final int TYPE_HEADER = 0;

    private static final int TYPE_ITEM = 1;

    /**
     * The owner fills this list directly and the adapter never replaces it, so callers clear and
     * refill it and then notify.
     */
    List<CourseListRsp.AvailableCourseBean> courses = new ArrayList<>();

    private OnItemClickListener listener;

    /**
     * Null until the owner assigns it; once it is set, position 0 becomes the header and each
     * course row shifts down by one.
     */
    View headerView;

    /**
     * Position 0 is the header only when headerView is set; without a header, every position, 0
     * included, is a course row.
     */
    @Override
    public int getItemViewType(int position) {
        if (headerView == null) {
            return TYPE_ITEM;
        }

        if (position == 0) {
            return TYPE_HEADER;
        }

        return TYPE_ITEM;
    }

    /**
     * The header view is wrapped as it is rather than inflated, so the same View instance backs
     * the header row.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (headerView != null && viewType == TYPE_HEADER) {
            return new ViewHolder(headerView);
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int type = getItemViewType(position);

        if (type == TYPE_HEADER) {
            return;
        }

        // Derived from the bind argument. With a header, position 1 maps to courses index 0.
        int realPosition = headerView == null ? position : position - 1;

        final CourseListRsp.AvailableCourseBean course = this.courses.get(realPosition);
        holder.title.setText(course.getName());
        holder.detail.setText(course.getDescription());

        holder.price.setText(course.getPrice());

        String episode = course.getEpisode();
        if (TextUtils.isEmpty(episode)) {
            holder.episode.setVisibility(View.GONE);
        } else {
            holder.episode.setText(episode);
            holder.episode.setVisibility(View.VISIBLE);
        }

        if ("trial-reading".equals(course.getType())) {
            holder.image.setImageResource(R.mipmap.img_gilly);
            holder.limitBadge.setVisibility(View.VISIBLE);
        } else {
            holder.image.setImageResource(R.mipmap.img_kathy);
            holder.limitBadge.setVisibility(View.GONE);
        }

        if (this.listener != null) {
            // The lambda captures realPosition, the courses index, so the listener gets the same
            // kind of index that getCourseDataPosition returns.
            holder.itemView.setOnClickListener(v -> this.listener.onItemClick(realPosition, course));
        }
    }

    /**
     * A coupon whose course type is "trial-reading" opens the first "trial-reading" course. Any
     * other type opens the first non-trial course. Nothing happens without a listener or a match.
     */
    public void performItemClick(Coupon coupon) {
        if (courses != null && listener != null) {
            boolean isTrial = "trial-reading".equals(coupon.getCourse_type());
            int dataPosition = getCourseDataPosition(isTrial);
            if (dataPosition == -1) {
                return;
            }

            listener.onItemClick(dataPosition, this.courses.get(dataPosition));
        }
    }

    /**
     * Does the same lookup and call as the Coupon overload, but the trial choice is passed in
     * directly.
     */
    public void performItemClick(boolean isTrial) {
        if (courses != null && listener != null) {
            int dataPosition = getCourseDataPosition(isTrial);
            if (dataPosition == -1) {
                return;
            }

            listener.onItemClick(dataPosition, this.courses.get(dataPosition));
        }
    }

    /**
     * Scans courses in order and returns the first index whose type is "trial-reading" when
     * isTrial is true, or the first of any other type, null included, when it is false; returns -1
     * if none match. For types [regular, trial-reading], true gives 1 and false gives 0.
     */
    public int getCourseDataPosition(boolean isTrial) {
        if (courses == null) {
            return -1;
        }

        for (int i = 0; i < courses.size(); i++) {
            String type = courses.get(i).getType();
            if ("trial-reading".equals(type)) {
                if (isTrial) {
                    return i;
                }
            } else {
                if (!isTrial) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header; for example, 3 courses with a header give 4 rows.
        return this.headerView == null ? courses.size() : courses.size()+1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView episode;
        TextView detail;
        TextView price;
        ImageView image;
        ImageView limitBadge;

        ViewHolder(View itemView) {
            super(itemView);

            // The header holder leaves every course field null, and onBindViewHolder returns
            // before it touches them for TYPE_HEADER.
            if (itemView == headerView) {
                return;
            }

            this.title = itemView.findViewById(R.id.tv_course_title);
            this.episode = itemView.findViewById(R.id.tv_course_episode);
            this.detail = itemView.findViewById(R.id.tv_course_detail);
            this.price = itemView.findViewById(R.id.tv_course_price);
            this.image = itemView.findViewById(R.id.iv_course_img);
            this.limitBadge = itemView.findViewById(R.id.iv_limit);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, CourseListRsp.AvailableCourseBean course);
    }
}
