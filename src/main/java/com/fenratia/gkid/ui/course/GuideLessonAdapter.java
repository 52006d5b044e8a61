/*
 * Binds a list of titled checklist entries, each shown with a tick or an empty circle according to
 * its done flag. Each row view carries its adapter position as a tag, so the single debounced
 * click listener set when the row is created can find the current item and hand it to the
 * registered callback.
 */
package com.fenratia.gkid.ui.course;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.NoDoubleClickListener;

import java.util.List;

public class GuideLessonAdapter extends RecyclerView.Adapter<GuideLessonAdapter.ViewHolder> {
    private static final String TAG = "GuideLessonAdapter";
    /**
     * With no data set, the list shows zero items.
     */
    private List<GuideItem> data = null;
    private GuideLessonAdapter.ItemClickCallBack clickCallBack;

    public static class GuideItem {
        public String title;
        public boolean isDone;

        public GuideItem(String title, boolean isDone) {
            this.title = title;
            this.isDone = isDone;
        }
    }

    /**
     * Receives the tapped position together with its item, so the handler can change the item's
     * state directly.
     */
    public interface ItemClickCallBack {
        void onItemClick(int position, GuideItem course);
    }

    public void setClickCallBack(GuideLessonAdapter.ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * The list is stored by reference without a refresh; callers must notify the adapter
     * afterwards.
     */
    public void setData(List<GuideItem> data) {
        this.data = data;
    }

    @Override
    public void onBindViewHolder(@NonNull GuideLessonAdapter.ViewHolder holder, int position) {
        GuideItem guide = data.get(position);
        // The position tag is refreshed on each bind, so a recycled row reports its new position
        // when tapped.
        holder.rootView.setTag(position);
        holder.contentLayout.setEnabled(true);
        holder.tipView.setVisibility(View.VISIBLE);
        if (guide.isDone) {
            holder.tipView.setImageResource(R.mipmap.icn_tick);
        } else {
            holder.tipView.setImageResource(R.mipmap.icn_circle);
        }
        // Only the name and the done mark are used here; icon, title and subtitle are always
        // hidden on bind.
        holder.iconView.setVisibility(View.GONE);
        holder.titleView.setVisibility(View.GONE);
        holder.subTitleView.setVisibility(View.GONE);
        holder.nameView.setText(guide.title);
        // Each of the first three positions gets its own background selector; other positions keep
        // whatever background the row already had.
        switch (position) {
            case 0:
                holder.contentLayout.setBackgroundResource(R.drawable.selector_item_word);
                return;
            case 1:
                holder.contentLayout.setBackgroundResource(R.drawable.selector_item_reading);
                return;
            case 2:
                holder.contentLayout.setBackgroundResource(R.drawable.selector_item_quiz);
                return;
            default:
                return;
        }
    }

    @NonNull
    @Override
    public GuideLessonAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lession, parent, false);
        GuideLessonAdapter.ViewHolder viewHolder = new GuideLessonAdapter.ViewHolder(itemView);
        // NoDoubleClickListener is built with 300, which filters rapid repeat taps before
        // onSingleClick runs.
        itemView.setOnClickListener(new NoDoubleClickListener(300) {
            @Override
            public void onSingleClick(View v) {
                try {
                    // Any exception, such as a missing tag or no callback set, is logged and the
                    // tap is ignored.
                    int tag = (int) v.getTag();
                    GuideItem guide = data.get(tag);
                    clickCallBack.onItemClick(tag, guide);
                } catch (Exception e) {
                    LogUtil.e(TAG, e);
                }
            }
        });
        return viewHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ConstraintLayout contentLayout;
        // 图标
        public ImageView iconView;
        // 名称
        public TextView nameView;
        // 标题
        public TextView titleView;
        // 子标题
        public TextView subTitleView;
        // 完成状态 对勾或者圆点
        public ImageView tipView;

        public ViewHolder(View view) {
            super(view);
            rootView = view;
            contentLayout = view.findViewById(R.id.cl_content);
            iconView = view.findViewById(R.id.iv_icon);
            nameView = view.findViewById(R.id.tv_name);
            titleView = view.findViewById(R.id.tv_title);
            subTitleView = view.findViewById(R.id.tv_sub_title);
            tipView = view.findViewById(R.id.iv_tip);
        }

        /**
         * Each text view is shown only when its text is non-empty; otherwise it is hidden, so it
         * takes no space.
         */
        public void setTitle(String title, String subTitle) {
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
            if (TextUtils.isEmpty(subTitle)) {
                subTitleView.setVisibility(View.GONE);
            } else {
                subTitleView.setVisibility(View.VISIBLE);
                subTitleView.setText(subTitle);
            }
        }
    }

}
