/*
 * Backs the level grid in the package dialog with menuPage's levels list, one cell per level.
 * selected_index is the one highlighted cell: setDefaultLevel moves it to the default level, and a
 * tap moves it to the tapped cell, tells the callback and rebinds every cell. The dialog reads the
 * result through getSelectedData when it starts a purchase. menuPage has no setter and is assigned
 * directly, before setDefaultLevel and before any binding.
 */
package com.fenratia.gkid.ui.home;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.gkid.SmartCourseRsp;

public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.ViewHolder> {

    private PackageAdapter.ItemClickCallBack clickCallBack;
    /**
     * Position in menuPage's levels list, not a level number; it starts at 0, so the first level
     * is chosen when nothing else picks one.
     */
    private int selected_index = 0;
    /**
     * A level number compared with getLevel(), not a position; every cell whose level equals it
     * shows the recommend tag.
     */
    private int defaultLevel = 0;
    /**
     * Package-private and read by getItemCount, onBindViewHolder, setDefaultLevel and
     * getSelectedData, so it must be non-null before any of them runs.
     */
    SmartCourseRsp.MenuPageBean menuPage;

    public interface ItemClickCallBack {
        void onItemClick(SmartCourseRsp.MenuPageBean.LevelsBean item);
    }

    public void setClickCallBack(PackageAdapter.ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    /**
     * Also selects the first level equal to defaultLevel, whose plans the dialog shows first; with
     * no such level the selection stays at 0. menuPage must be set before.
     */
    public void setDefaultLevel(int defaultLevel) {
        this.defaultLevel = defaultLevel;
        for (int i = 0; i < menuPage.getLevels().size(); i++) {
            if (menuPage.getLevels().get(i).getLevel() == defaultLevel) {
                selected_index = i;
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every cell uses the same item_course_package layout, so there is a single view type.
        return 0;
    }

    @Override
    public PackageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_package, parent, false);
        PackageAdapter.ViewHolder holder = new PackageAdapter.ViewHolder(item);
        return holder;
    }

    @Override
    public void onBindViewHolder(PackageAdapter.ViewHolder holder, int position) {
        final SmartCourseRsp.MenuPageBean.LevelsBean data = menuPage.getLevels().get(position);
        // Only the cell whose position equals selected_index is marked selected; all others are
        // cleared, which matters because holders are reused.
        holder.contentLayout.setSelected(selected_index == position);

        holder.displayNameText.setText(data.getDisplay_name());
        holder.basicText.setText(data.getBasic());
        holder.descriptionText.setText(data.getDescription());
        // INVISIBLE keeps the tag's space in the layout. Several levels sharing defaultLevel would
        // all show the tag, while setDefaultLevel selects only the first of them.
        holder.recommendText.setVisibility(data.getLevel() == defaultLevel ? View.VISIBLE : View.INVISIBLE);
        // position and data are captured when the cell is bound. selected_index changes before the
        // callback runs, so getSelectedData already returns the tapped level inside onItemClick.
        holder.itemView.setOnClickListener(v -> {
            selected_index = position;
            if (clickCallBack != null) {
                clickCallBack.onItemClick(data);
            }
            // Rebinds every cell, so the previously selected cell loses its highlight and the
            // tapped one gains it.
            notifyDataSetChanged();
        });


    }

    @Override
    public int getItemCount() {
        return menuPage.getLevels().size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View contentLayout;
        TextView displayNameText;
        TextView basicText;
        TextView descriptionText;
        TextView recommendText;

        ViewHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.ll_content);
            displayNameText = itemView.findViewById(R.id.tv_display_name);
            basicText = itemView.findViewById(R.id.tv_basic);
            descriptionText = itemView.findViewById(R.id.tv_description);
            recommendText = itemView.findViewById(R.id.tv_recommend);
        }
    }

    public SmartCourseRsp.MenuPageBean.LevelsBean getSelectedData() {
        // Returns null when there are no levels; otherwise returns the level at selected_index.
        if (menuPage.getLevels().size() == 0) return null;
        return menuPage.getLevels().get(selected_index);
    }
}
