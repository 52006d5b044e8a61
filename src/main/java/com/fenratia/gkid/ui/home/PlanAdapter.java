/*
 * Shows a level's plans as grid cells with period, total price, monthly price and discount tag.
 * selected_index marks one cell. setPlans replaces the list and keeps the index only while it
 * still fits, and a tap sets it, tells the callback, then rebinds every cell. The dialog reads the
 * chosen plan through getSelectedData and passes getSelected_index on when starting a purchase.
 */
package com.fenratia.gkid.ui.home;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.gkid.SmartCourseRsp;
import com.fenratia.gkid.utils.GkidUtils;

import java.util.List;

public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.ViewHolder> {

    private int selected_index = 0;
    /**
     * Package-private but assigned through setPlans; it must be non-null before the RecyclerView
     * asks for the count.
     */
    List<SmartCourseRsp.MenuPageBean.LevelsBean.PlansBean> plans;
    private PlanAdapter.ItemClickCallBack clickCallBack;

    public interface ItemClickCallBack {
        void onItemClick(SmartCourseRsp.MenuPageBean.LevelsBean.PlansBean item);
    }

    public void setClickCallBack(PlanAdapter.ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }


    /**
     * Replaces the list and rebinds every item. selected_index is kept while the new list has
     * that index, otherwise it goes back to the first plan.
     */
    final void setPlans(List<SmartCourseRsp.MenuPageBean.LevelsBean.PlansBean> plans) {
        this.plans = plans;
        // Example: with index 2 selected, a new list of two plans resets it to 0, while a list of
        // three keeps 2.
        if (selected_index >= plans.size()) {
            selected_index = 0;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public PlanAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_plan, parent, false);
        PlanAdapter.ViewHolder holder = new PlanAdapter.ViewHolder(item);
        return holder;
    }

    @Override
    public void onBindViewHolder(PlanAdapter.ViewHolder holder, int position) {
        final SmartCourseRsp.MenuPageBean.LevelsBean.PlansBean data = plans.get(position);
        // data
        holder.contentLayout.setSelected(selected_index == position);

        holder.periodText.setText(GkidUtils.getPeriod(data.getPeriod()));
        // Prices are in hundredths. Example: 19900 becomes 199.0, formats as "¥199.0" and is
        // trimmed to "¥199"; 19950 stays "¥199.5".
        String priceAllText = String.format("¥%s", data.getPrice() / 100d);
        if (priceAllText.endsWith(".0")) //整数剔除.0
            priceAllText = priceAllText.substring(0, priceAllText.length() - 2);
        holder.priceAllText.setText(priceAllText);

        // A monthly price of zero or below clears the text instead of showing "¥0".
        double priceMonth = data.getMonthly_price_after_off() / 100d;
        if (priceMonth <= 0d) {
            holder.priceMonthText.setText("");
        } else {
            String priceMonthText = String.format("¥%s", priceMonth);
            if (priceMonthText.endsWith(".0")) //整数剔除.0
                priceMonthText = priceMonthText.substring(0, priceMonthText.length() - 2);
            // Same ".0" trimming as the total, with "/月" appended; 3300 gives "¥33/月".
            holder.priceMonthText.setText(priceMonthText + "/月");
        }

        double price_off;
        try {
            // price_off is a string such as "8.5". Unparsable text falls back to 10, which means
            // no discount.
            price_off = Double.valueOf(data.getPrice_off());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            price_off = 10;
        }
        // 10 or more hides the tag and keeps its space; "8.5" shows "8.5折".
        if (price_off >= 10) {
            holder.discountText.setVisibility(View.INVISIBLE);
        } else {
            holder.discountText.setVisibility(View.VISIBLE);
            holder.discountText.setText(data.getPrice_off() + "折");
        }
        // event
        holder.itemView.setOnClickListener(v -> {
            // position is captured at bind time; the index changes before the callback, so
            // getSelectedData already returns the tapped plan inside it.
            selected_index = position;
            if (clickCallBack != null) {
                clickCallBack.onItemClick(data);
            }
            // Rebinds all cells so only the tapped one stays marked selected.
            notifyDataSetChanged();
        });

    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View contentLayout;
        TextView periodText;
        TextView priceAllText;
        TextView priceMonthText;
        TextView discountText;

        ViewHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.ll_content);
            periodText = itemView.findViewById(R.id.tv_period_display);
            priceAllText = itemView.findViewById(R.id.tv_price_all);
            priceMonthText = itemView.findViewById(R.id.tv_price_month);
            discountText = itemView.findViewById(R.id.tv_discount);
        }
    }

    /**
     * A position in the current plans list; the dialog passes it to HomePayActivity next to the
     * selected level.
     */
    public int getSelected_index() {
        return selected_index;
    }

    public SmartCourseRsp.MenuPageBean.LevelsBean.PlansBean getSelectedData() {
        // Returns null for an empty list; otherwise returns the plan at selected_index.
        if (plans.size() == 0) return null;
        return plans.get(selected_index);
    }
}
