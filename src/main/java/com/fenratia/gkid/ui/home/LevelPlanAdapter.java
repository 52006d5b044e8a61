/*
 * Backs a horizontal row of purchase plans for one level, with each cell forced to cellWidth so
 * that the row tiles. setData swaps in a plan list and clears the selection. onBindViewHolder
 * fills each cell's name, weeks, per-month hint, price and optional prompt badge, and marks the
 * cell at selected_index as selected. Each bound root view carries its position as a tag, which
 * the click listener created with the view reads to pass the plan to ItemClickCallBack. The
 * selection changes only through setSelected_index, and SpaceItemDecoration pads the first cell on
 * the left and the last on the right.
 */
package com.fenratia.gkid.ui.home;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.utils.JsonUtils;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.gkid.SmartCourseRsp;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.GkidUtils;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.NoDoubleClickListener;

import java.util.List;
import java.util.Locale;

/**
 * 套餐档位的平铺的recyclerview的Adapter实现
 */
public class LevelPlanAdapter extends RecyclerView.Adapter<LevelPlanAdapter.ViewHolder> {

    private static final String TAG = "LevelPlanAdapter";
    /**
     * -1 means no plan is selected; getSelectedData then returns null.
     */
    private int selected_index = -1;
    private int cellWidth = 0; // 一个Cell的宽度，用于平铺
    public List<SmartCourseRsp.MenuPageBean.LevelsBean.PlansBean> plans;
    private ItemClickCallBack clickCallBack;

    public interface ItemClickCallBack {
        void onItemClick(int p, SmartCourseRsp.MenuPageBean.LevelsBean.PlansBean plansBean);
    }

    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    public void setData(List<SmartCourseRsp.MenuPageBean.LevelsBean.PlansBean> plans) {
        this.plans = plans;
        // Without this reset, an index from the previous list would mark and return an unrelated
        // plan in the new one.
        this.selected_index = -1;
    }

    public SmartCourseRsp.MenuPageBean.LevelsBean.PlansBean getItem(int position) {
        try {
            return plans.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        try {
            // A null plan list throws here, is logged, and reports zero cells.
            return plans.size();
        } catch (Exception e) {
            LogUtil.e(TAG, e);
            return 0;
        }
    }

    public SmartCourseRsp.MenuPageBean.LevelsBean.PlansBean getSelectedData() {
        return getItem(selected_index);
    }

    public int getSelected_index() {
        return selected_index;
    }

    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    public void setSelected_index(int selected_index) {
        this.selected_index = selected_index;
    }


    /**
     * Not static, because it needs the enclosing adapter's getItemCount to find the last cell.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int headSpace;
        private int betweenSpace;
        private int footSpace;

        public SpaceItemDecoration(int headSpace, int betweenSpace, int footSpace) {
            this.headSpace = headSpace;
            this.betweenSpace = betweenSpace;
            this.footSpace = footSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int itemPosition = parent.getChildLayoutPosition(view);
            outRect.top = 0;
            // Horizontal spacing: head 16, between 8 and foot 16 over three cells give left insets
            // of 16, 8 and 8. Only the last cell gets a right inset, of 16.
            outRect.left = itemPosition == 0 ? headSpace : betweenSpace;
            outRect.right = itemPosition == getItemCount() - 1 ? footSpace : 0;
            outRect.bottom = 0;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SmartCourseRsp.MenuPageBean.LevelsBean.PlansBean item = getItem(position);
        // Rewritten on every bind, because a reused holder keeps the listener from its creation,
        // and that listener reads this tag.
        holder.rootView.setTag(position);

        holder.container.setSelected(selected_index == position);
        holder.planName.setText(item.getPeriod_display());
        // Locale.CHINA fixes how %d renders the week count, whatever the device locale is.
        holder.planDuration.setText(String.format(Locale.CHINA, "%d周", item.getPeriod()));
        // Plans of 4 weeks or less get an empty hint. Longer plans show GkidUtils.getPricePerMonth
        // of the discounted monthly price: a 12-week plan shows it, a 4-week plan shows nothing.
        String temp = item.getPeriod() <= 4 ? "" : GkidUtils.getPricePerMonth(item.getMonthly_price_after_off());
        holder.planHint.setText(temp);

        // The builder from JsonUtils.spannable is reduced to a plain string of the ¥ sign followed
        // by GkidUtils.getPrice's text for the plan price.
        StringBuilder price = JsonUtils.spannable("¥");
        price.append(GkidUtils.getPrice(item.getPrice()));
        holder.planPrice.setText(price.toString());

        // An empty prompt only hides the badge. A reused holder's old badge text stays set but is
        // not shown.
        holder.planDeco.setVisibility(TextUtils.isEmpty(item.getPrompt()) ? View.GONE : View.VISIBLE);
        // 折扣标注 限制四个汉字，多余的会换行
        if (!TextUtils.isEmpty(item.getPrompt())) {
            String p = item.getPrompt();
            try {
                // A six-character prompt becomes its first four characters, a newline and the last
                // two. Prompts of four or fewer characters stay on one line.
                if (p.length() > 4) {
                    p = String.format("%s\n%s", p.substring(0, 4), p.substring(4));
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
            holder.planDeco.setText(p);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = JsonUtils.inflate(parent, R.layout.item_purchase_plan, parent, false);
        // cellWidth is applied only when a view is created, so setCellWidth has to be called
        // before cells are laid out. Until then it is 0.
        DisplayUtil.setViewWidth(itemView, cellWidth);
        itemView.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onSingleClick(View v) {
                if (clickCallBack == null)
                    return;
                // The position comes from the tag of the latest bind. A missing plan is ignored.
                int p = (int) v.getTag();
                SmartCourseRsp.MenuPageBean.LevelsBean.PlansBean item = getItem(p);
                if (item != null)
                    clickCallBack.onItemClick(p, item);
            }
        });
        return new ViewHolder(itemView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ConstraintLayout container;
        public TextView planName;
        public TextView planDuration;
        public TextView planHint;
        public TextView planPrice;
        public TextView planDeco;

        public ViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            container = itemView.findViewById(R.id.cl_container);
            planName = itemView.findViewById(R.id.tv_plan_name);
            planDuration = itemView.findViewById(R.id.tv_plan_duration);
            planHint = itemView.findViewById(R.id.tv_plan_hint);
            planPrice = itemView.findViewById(R.id.tv_plan_price);
            planDeco = itemView.findViewById(R.id.tv_deco);
        }
    }
}
