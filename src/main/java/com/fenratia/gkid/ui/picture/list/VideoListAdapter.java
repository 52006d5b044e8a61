/*
 * Backs a grid of course videos with one TeacherCourseRsp, whose course list is the data source.
 * The owner either replaces the response with setCourseRsp or appends a later page with
 * addCourseRsp, then must notify the adapter itself, since neither setter does. Each bound row
 * stores its position as the view tag. The click listener made once per view reads that tag back
 * and passes the matching course, plus the whole response, to the registered ItemClickCallBack.
 */
package com.fenratia.gkid.ui.picture.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.user.TeacherCourseRsp;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.NoDoubleClickListener;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {

    private static final String TAG = "VideoListAdapter";

    /**
     * Null until the first page arrives. Every count and lookup goes through its course list, and
     * its single eligibility flag covers all rows.
     */
    private TeacherCourseRsp courseRsp = null;
    private ItemClickCallBack clickCallBack;

    @Override
    public int getItemCount() {
        // A missing response or list counts as an empty grid instead of failing.
        if (courseRsp == null || courseRsp.getCourse_list() == null) {
            return 0;
        }
        return courseRsp.getCourse_list().size();
    }

    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    /**
     * Receives the adapter position, the course at that position and the whole held response, so
     * the receiver can check eligibility without keeping its own copy.
     */
    public interface ItemClickCallBack {
        void onItemClick(int position, TeacherCourseRsp.CourseListBean bean, TeacherCourseRsp courseRsp);
    }

    public void setCourseRsp(TeacherCourseRsp courseRsp) {
        this.courseRsp = courseRsp;
    }

    /**
     * With nothing held yet, the incoming page becomes the held response. Otherwise only its
     * courses are appended, so response-wide fields such as eligibility keep their first-page
     * values. A null incoming page is ignored.
     */
    public void addCourseRsp(TeacherCourseRsp courseRsp) {
        if (this.courseRsp == null || this.courseRsp.getCourse_list() == null) {
            this.courseRsp = courseRsp;
        } else if (courseRsp != null) {
            this.courseRsp.getCourse_list().addAll(courseRsp.getCourse_list());
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture_video, parent, false);
        // One listener is made per created view and kept across rebinds. It finds its row from the
        // tag written in onBindViewHolder, not from a captured position, so it follows the holder
        // when it is rebound.
        view.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if(clickCallBack == null) {
                    return;
                }
                // A missing tag, a position past the end of the list or a null list throws here.
                // The error is only logged, so the click does nothing.
                try {
                    int position = (int) v.getTag();
                    TeacherCourseRsp.CourseListBean bean = courseRsp.getCourse_list().get(position);
                    if (bean != null) {
                        clickCallBack.onItemClick(position, bean, courseRsp);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, e);
                }
            }
        });
        ViewHolder holder = new ViewHolder(view);
        // Shows the placeholder with no URL before any binding, using the same three fractions as
        // onBindViewHolder.
        GlideUtils.showRoundImage(holder.iv_picture, R.mipmap.placeholder, null, 0.44f, 0.79f, 0.07f);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TeacherCourseRsp.CourseListBean bean = courseRsp.getCourse_list().get(position);
        // Written on every bind so the click listener sees this holder's current position.
        holder.rootView.setTag(position);
        GlideUtils.showRoundImage(holder.iv_picture, R.mipmap.placeholder, bean.getThumbnail(), 0.44f, 0.79f, 0.07f);
        holder.tv_title.setText(bean.getTitle());
        // The icon depends on the response-wide eligibility, so every row shows the same locked or
        // playable state.
        holder.iv_play.setImageResource(courseRsp.isEligible() ? R.mipmap.icn_bofang : R.mipmap.icn_weijiesuo);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Delegates to the base, which falls through to the two-argument bind, so payload updates
        // rebind the whole row.
        super.onBindViewHolder(holder, position, payloads);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public ImageView iv_picture;
        public TextView tv_title;
        public ImageView iv_play;
        public TextView tv_duration;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            iv_picture = itemView.findViewById(R.id.iv_picture);
            tv_title = itemView.findViewById(R.id.tv_title);
            iv_play = itemView.findViewById(R.id.iv_play);
            tv_duration = itemView.findViewById(R.id.tv_duration);
        }
    }
}
