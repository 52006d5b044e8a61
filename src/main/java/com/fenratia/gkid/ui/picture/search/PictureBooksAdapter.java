/*
 * Shows picture books as a cover image with a title, using a recent-course layout or a
 * search-result layout chosen once by the mode passed to the constructor. The caller supplies the
 * list through setData and must then call notifyDataSetChanged itself. Each bind stores the row's
 * position in the row view's tag. The click listener made in onCreateViewHolder reads that tag
 * back, resolves the book through getItem and passes both to the registered ItemClickCallBack.
 * getItemCount and getItem catch exceptions, so a missing list or a stale position gives zero rows
 * or a null item.
 */
package com.fenratia.gkid.ui.picture.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.gkid.PictureListRsp;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.NoDoubleClickListener;

import java.util.List;

public class PictureBooksAdapter extends RecyclerView.Adapter<PictureBooksAdapter.ViewHolder> {
    private static final String TAG = "PictureBooksAdapter";
    /**
     * Mode values decide both the inflated layout in onCreateViewHolder and how cover sizes are
     * passed in onBindViewHolder.
     */
    public static final int MODE_RECENT_COURSE = 1;// 最近课程
    public static final int MODE_SEARCH_RESULT = 2;// 搜索结果

    /**
     * Stays null until setData is called; getItemCount then reports 0 through its catch.
     */
    private List<PictureListRsp.PictureBooksBean> data;
    private ItemClickCallBack clickCallBack;

    /**
     * Only MODE_RECENT_COURSE is tested for, so any other value gets the search-result layout and
     * sizing.
     */
    private int mode = MODE_RECENT_COURSE;

    public PictureBooksAdapter(int mode) {
        this.mode = mode;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView pictureView;
        public TextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ConstraintLayout cl_container = itemView.findViewById(R.id.cl_container);
            pictureView = itemView.findViewById(R.id.iv_picture);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }

    public interface ItemClickCallBack {
        void onItemClick(int pos, PictureListRsp.PictureBooksBean pictureBooksBean);
    }

    @Override
    public int getItemCount() {
        // With no list set, data.size() throws a NullPointerException; it is logged and 0 is
        // returned, so the list simply shows empty.
        try {
            return data.size();
        } catch (Exception e) {
            LogUtil.e(TAG, e);
            return 0;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(mode == MODE_RECENT_COURSE ?
                R.layout.item_recent_course : R.layout.item_search_picture, parent, false);
        // One listener is created per view holder, not per bind, so it cannot capture a position;
        // it reads the position that onBindViewHolder last stored in the view tag.
        rootView.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onSingleClick(View v) {
                if (clickCallBack == null) {
                    return;
                }
                // The tag is an Integer written by every bind, so this cast is unboxed to the
                // current adapter position of this recycled view.
                int pos = (int) v.getTag();
                // If the list shrank after binding, getItem returns null and the click is dropped
                // instead of reaching the callback.
                PictureListRsp.PictureBooksBean item = getItem(pos);
                if (item != null) {
                    clickCallBack.onItemClick(pos, item);
                }
            }
        });
        ViewHolder viewHolder = new ViewHolder(rootView);
        // 刚创建 占位
        GlideUtils.showRoundImage(viewHolder.pictureView, R.mipmap.placeholder, null,
                0.44F, 0.79F, 0.07F);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PictureListRsp.PictureBooksBean item = getItem(position);
        // Must be set on each bind, because the click listener above depends on this tag being
        // current.
        holder.rootView.setTag(position);
        if (mode == MODE_RECENT_COURSE) {
            GlideUtils.showRoundImage(holder.pictureView, R.mipmap.placeholder, item.getCover_url(),
                    0.44F, 0.79F, 0.07F);
        } else {
            Context context = holder.rootView.getContext();
            // Search results pass sizes of 143, 114 and 13 dp converted to pixels for this
            // display, unlike the fractional values used in recent-course mode.
            GlideUtils.showRoundImage(holder.pictureView, R.mipmap.placeholder, item.getCover_url(),
                    dp2px(context,143), dp2px(context,114), dp2px(context,13));
        }
        holder.titleView.setText(item.getTitle());
    }

    public int dp2px(Context context, float dpValue) {
        return DisplayUtil.dp2px(context, dpValue);
    }

    /**
     * Keeps the reference without notifying RecyclerView; callers in the activity call
     * notifyDataSetChanged straight after.
     */
    public void setData(List<PictureListRsp.PictureBooksBean> data) {
        this.data = data;
    }

    /**
     * Returns null instead of throwing when no list is set or pos is outside 0 to size minus 1.
     */
    public PictureListRsp.PictureBooksBean getItem(int pos) {
        try {
            return data.get(pos);
        } catch (Exception e) {
            return null;
        }
    }

    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }
}
