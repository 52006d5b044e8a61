/*
 * Binds correction records to list rows: course code, course thumbnail and name, star rating, a
 * voice button sized by the first correction's length, the request time, and a speaker icon that
 * animates on the row whose index equals playPosition. Each row and its voice button carry their
 * adapter position as a view tag set at bind time. Click listeners created once per holder read
 * that tag to forward the record to ItemClickCallBack. The list comes from setData or grows
 * through addData, while playPosition and thumb states are changed from outside. The owner must
 * call notifyDataSetChanged for rows to show those changes.
 */
package com.fenratia.gkid.ui.correction;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.utils.JsonUtils;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.gkid.CorrectionRsp;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.GkidUiUtils;
import com.fenratia.gkid.utils.GkidUtils;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.NoDoubleClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CorrectionListAdapter extends RecyclerView.Adapter<CorrectionListAdapter.ViewHolder> {
    private static final String TAG = "CorrectionListAdapter";

    /**
     * Null until the first setData or addData. It holds the caller's list by reference.
     */
    private List<CorrectionRsp> data = null;
    /**
     * -1 means no row is playing; getPlayCorrection treats any out-of-range value as none.
     */
    private int playPosition = -1;
    private ItemClickCallBack clickCallBack;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView tv_course_no;
        public TextView tv_name;
        public TextView tv_description;
        public TextView tv_correction;
        public TextView tv_req_time;
        public ConstraintLayout cl_correction;
        public ImageView iv_course;
        public ImageView iv_teacher;
        public ImageView iv_speaker;
        public ImageView iv_speaker_anim;
        public LinearLayout layout_star;
        public ImageView iv_star_0;
        public ImageView iv_star_1;
        public ImageView iv_star_2;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            tv_course_no = itemView.findViewById(R.id.tv_course_no);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_description = itemView.findViewById(R.id.tv_description);
            tv_correction = itemView.findViewById(R.id.tv_correction);
            tv_req_time = itemView.findViewById(R.id.tv_req_time);
            cl_correction = itemView.findViewById(R.id.cl_correction);
            iv_course = itemView.findViewById(R.id.iv_course);
            iv_teacher = itemView.findViewById(R.id.iv_teacher);
            iv_speaker = itemView.findViewById(R.id.iv_speaker);
            iv_speaker_anim = itemView.findViewById(R.id.iv_speaker_anim);
            layout_star = itemView.findViewById(R.id.layout_star);
            iv_star_0 = itemView.findViewById(R.id.iv_star_0);
            iv_star_1 = itemView.findViewById(R.id.iv_star_1);
            iv_star_2 = itemView.findViewById(R.id.iv_star_2);
        }

        /**
         * Forwards the average rate to GkidUiUtils together with the three star views.
         */
        public void showRate(double avg) {
            GkidUiUtils.showStars(avg, iv_star_0, iv_star_1, iv_star_2);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View viewLesson = JsonUtils.inflate(parent, R.layout.item_correction_list, parent, false);

        ViewHolder viewHolder = new ViewHolder(viewLesson);

        // Listeners are attached once per holder rather than per bind, so they read the position
        // tag instead of capturing a position.
        viewLesson.setOnClickListener(new NoDoubleClickListener(300) {
            @Override
            public void onSingleClick(View v) {
                // Any failure, such as a missing tag, null data or no callback, is logged instead
                // of crashing the click.
                try {
                    int position = (int)v.getTag();
                    CorrectionRsp correctionRsp = data.get(position);
                    clickCallBack.onItemClick(position, correctionRsp);
                } catch (Exception e) {
                    LogUtil.e(TAG, e);
                }
            }
        });

        viewHolder.tv_correction.setOnClickListener(new NoDoubleClickListener(300) {
            @Override
            public void onSingleClick(View v) {
                // 播放老师点评
                try {
                    int position = (int)v.getTag();
                    CorrectionRsp correctionRsp = data.get(position);
                    clickCallBack.onAudioPlay(position, correctionRsp);
                } catch (Exception e) {
                    LogUtil.e(TAG, e);
                }
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CorrectionRsp correctionRsp = data.get(position);

        // Tags are rewritten on every bind because holders are reused for other positions.
        holder.rootView.setTag(position);
        holder.tv_correction.setTag(position);

        // The order packs three numbers into one int, e.g. 2003005 gives L2·W3D5.
        int order = correctionRsp.getCourse_order();
        holder.tv_course_no.setText(String.format(Locale.CHINA, "L%d·W%dD%d",
                order / 1000000,
                order % 1000000 / 1000,
                order % 1000));

        GlideUtils.showCircleImage(holder.iv_course,
                R.mipmap.placeholder_circle, correctionRsp.getGc().getThumbnail());

        holder.tv_name.setText(correctionRsp.getGc().getName());
        holder.showRate(correctionRsp.getReport_rate());

        if (correctionRsp.getCorrection_list() != null && correctionRsp.getCorrection_list().size() > 0) {
            holder.cl_correction.setVisibility(View.VISIBLE);

            holder.tv_description.setText(String.format(Locale.CHINA, "老师点评（%d）",
                    correctionRsp.getCorrection_list().size()));

            // Integer division truncates, so 4500 ms shows as 4”.
            holder.tv_correction.setText(String.format(Locale.CHINA, "%d”",
                    correctionRsp.getCorrection_list().get(0).getRecord_length_ms() / 1000));

            // Width starts at 71 dp and grows 2.5 dp per second, capped at 171 dp, which is
            // reached at 40 s. For example, 10000 ms gives 96 dp.
            float length = 71 + (correctionRsp.getCorrection_list().get(0).getRecord_length_ms() * 2.5F / 1000);
            float width = Math.min(length, 171);
            DisplayUtil.setViewWidth(holder.tv_correction, DisplayUtil.dp2px(holder.tv_correction.getContext(), width));

            GlideUtils.showCircleImage(holder.iv_teacher,
                    correctionRsp.getMonitor().getAvatar_url());
        } else {
            holder.cl_correction.setVisibility(View.GONE);
        }

        // 转换时间
        Date date = GkidUtils.parseDatetime(correctionRsp.getCreated_time());
        if (date != null) {
            // Formats as month.day hour:minute.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM.dd HH:mm");
            holder.tv_req_time.setText(simpleDateFormat.format(date));
        } else {
            holder.tv_req_time.setText("");
        }

        // 播放动画
        AnimationDrawable animationDrawable = (AnimationDrawable) holder.iv_speaker_anim.getBackground();

        // Both branches set visibility and animation state, because a recycled holder may still
        // carry another row's playing state.
        if (playPosition == position) {
            holder.iv_speaker.setVisibility(View.GONE);
            holder.iv_speaker_anim.setVisibility(View.VISIBLE);
            animationDrawable.start();
        } else {
            holder.iv_speaker.setVisibility(View.VISIBLE);
            holder.iv_speaker_anim.setVisibility(View.GONE);
            animationDrawable.stop();
        }
    }

    @Override
    public int getItemCount() {
        // Reports 0 before any data arrives, which also makes the first load-more offset 0.
        return data == null ? 0 : data.size();
    }

    /**
     * The first append adopts the given list itself. Later appends add into the existing list,
     * which also mutates whatever list setData supplied.
     */
    public void addData(List<CorrectionRsp> list) {
        if (data == null) {
            data = list;
        } else {
            data.addAll(list);
        }
    }

    public void setData(List<CorrectionRsp> list) {
        data = list;
    }

    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    public void setPlayPosition(int position) {
        playPosition = position;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    /**
     * Returns the first correction of the playing record. It returns null when nothing plays or
     * the index is out of range, and when the record's correction list is null or empty, which the
     * catch handles.
     */
    public CorrectionRsp.CorrectionListBean getPlayCorrection() {
        if (data == null || playPosition < 0 || playPosition >= data.size()) {
            return null;
        }

        try {
            return data.get(playPosition).getCorrection_list().get(0);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
            return null;
        }
    }

    public interface ItemClickCallBack {
        void onItemClick(int position, CorrectionRsp correctionRsp);
        // 播放音频
        void onAudioPlay(int position, CorrectionRsp correctionRsp);
    }

    /**
     * Sets the thumb flag on each record whose id equals the event's request id, without notifying
     * the RecyclerView.
     */
    public void update(ThumbEvent event) {
        if (data == null) {
            return;
        }

        for (CorrectionRsp r : data) {
            if (r.getId() == event.getRequest_id()) {
                r.setThumb(event.isThumb());
            }
        }
    }
}
