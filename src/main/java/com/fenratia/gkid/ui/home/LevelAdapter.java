/*
 * Backs a vertical list of course levels taken from a MenuPageBean. bindMenuPage stores the menu
 * and, while nothing is selected yet, preselects the level that matches the recommended level;
 * onBindViewHolder then marks that row selected. Each bound row's root view carries its adapter
 * position as a tag. The click listener, attached once per row in onCreateViewHolder, reads that
 * tag to look up the level and hand it to ItemClickCallBack. Clicks never move the selection
 * themselves; only setSelected_index does. SpaceItemDecoration reads the same item count to pad
 * the first and last rows.
 */
package com.fenratia.gkid.ui.home;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.utils.JsonUtils;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.gkid.SmartCourseRsp;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.NoDoubleClickListener;

public class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.ViewHolder> {

    private static final String TAG = "LevelAdapter";
    /**
     * Index into menu_page's level list, where -1 means none. getItem(-1) fails inside its try, so
     * getSelectedData then returns null.
     */
    private int selected_index = -1;
    private ItemClickCallBack clickCallBack;
    private SmartCourseRsp.MenuPageBean menu_page;

    public interface ItemClickCallBack {
        void onItemClick(int p, SmartCourseRsp.MenuPageBean.LevelsBean levelsBean);
    }

    public void bindMenuPage(SmartCourseRsp.MenuPageBean menu_page) {
        this.menu_page = menu_page;
        try {
            // Only a bind with a non-empty recommended level preselects a row, and only while
            // selected_index is still -1, so later binds keep the current selection. The first
            // matching level wins: rec_level "2" over levels 0, 1, 2, 3 selects index 2. A
            // non-numeric rec_level, a null menu_page or a null level list throws here, is logged,
            // and leaves the index unchanged.
            if (selected_index == -1 && !TextUtils.isEmpty(menu_page.getRec_level())) {
                for (int i = 0; i < menu_page.getLevels().size(); i++) {
                    if (menu_page.getLevels().get(i).getLevel() == Integer.valueOf(menu_page.getRec_level())) {
                        selected_index = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    /**
     * Returns null instead of throwing for a null menu, a null list or an out-of-range position,
     * including -1.
     */
    public SmartCourseRsp.MenuPageBean.LevelsBean getItem(int position) {
        try {
            return menu_page.getLevels().get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        try {
            // Both null checks report zero rows instead of failing, so the list can be shown
            // before any menu is bound.
            if (menu_page != null && menu_page.getLevels() != null) return menu_page.getLevels().size();
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        return 0;
    }

    public SmartCourseRsp.MenuPageBean.LevelsBean getSelectedData() {
        return getItem(selected_index);
    }

    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    public void setSelected_index(int selected_index) {
        this.selected_index = selected_index;
    }

    /**
     * Not static, so it can call the enclosing adapter's getItemCount to recognise the last row.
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
            // With head 10, between 5 and foot 20 over three rows, the tops are 10, 5 and 5. Only
            // the last row gets a bottom, of 20.
            outRect.top = itemPosition == 0 ? headSpace : betweenSpace;
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = itemPosition == getItemCount() - 1 ? footSpace : 0;

        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SmartCourseRsp.MenuPageBean.LevelsBean item = getItem(position);
        // The click listener in onCreateViewHolder reads this tag, so it is rewritten on every
        // bind because holders are reused for other positions.
        holder.rootView.setTag(position);

        holder.container.setSelected(selected_index == position);
        holder.levelIcon.setImageResource(getLevelResid(item.getLevel()));
        holder.levelName.setText(item.getDisplay_name());
        holder.levelDesc.setText(item.getDescription());
        // Levels 1 and below get img_l1deco; every higher level gets img_l2deco.
        holder.decoImage.setImageResource(item.getLevel() <= 1 ? R.mipmap.img_l1deco : R.mipmap.img_l2deco);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = JsonUtils.inflate(parent, R.layout.item_purchase_level, parent, false);
        itemView.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onSingleClick(View v) {
                if (clickCallBack == null)
                    return;
                // The tag holds the position of the latest bind, not the position at creation. A
                // position with no item behind it is ignored.
                int p = (int) v.getTag();
                SmartCourseRsp.MenuPageBean.LevelsBean item = getItem(p);
                if (item != null)
                    clickCallBack.onItemClick(p, item);
            }
        });
        return new ViewHolder(itemView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ConstraintLayout container;
        public ImageView levelIcon;
        public TextView levelName;
        public TextView levelDesc;
        public ImageView decoImage;

        public ViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            container = itemView.findViewById(R.id.cl_container);
            levelIcon = itemView.findViewById(R.id.iv_level);
            levelName = itemView.findViewById(R.id.tv_level_name);
            levelDesc = itemView.findViewById(R.id.tv_level_desc);
            decoImage = itemView.findViewById(R.id.iv_deco);
        }
    }

    /**
     * 获取等级对应的图片资源
     */
    public int getLevelResid(int level) {
        // Levels 0, 1 and 2 have their own images. Any other value, negatives included, falls
        // through to img_l3.
        switch (level) {
            case 0: return R.mipmap.img_l0;
            case 1: return R.mipmap.img_l1;
            case 2: return R.mipmap.img_l2;
            default: return R.mipmap.img_l3;
        }
    }
}
