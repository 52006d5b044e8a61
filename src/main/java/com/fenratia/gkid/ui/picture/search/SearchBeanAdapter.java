/*
 * A RecyclerView adapter shows each SearchBean's displayText in a row and reports taps to an
 * optional callback. At bind time the row view is tagged with its position. The click listener is
 * made once per holder and reads that tag back to find the item. setData keeps the given list and
 * does not notify, so the caller has to refresh the view.
 */
package com.fenratia.gkid.ui.picture.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.utils.JsonUtils;

import com.fenratia.gkid.R;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.NoDoubleClickListener;

import java.util.List;

public class SearchBeanAdapter extends RecyclerView.Adapter<SearchBeanAdapter.ViewHolder> {
    private static final String TAG = "SearchBeanAdapter";

    private List<SearchBean> data;
    private ItemClickCallBack clickCallBack;

    /**
     * A null list or an out-of-range position gives null instead of throwing.
     */
    public SearchBean getItem(int position) {
        try {
            return data.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        // If no list has been set yet, the exception is logged and the count is 0.
        int size = 0;
        try {
            size = data.size();
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        return size;
    }

    public void setClickCallBack(ItemClickCallBack callBack) {
        this.clickCallBack = callBack;
    }

    public void setData(List<SearchBean> data) {
        this.data = data;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SearchBean item = getItem(position);
        // The click listener outlives rebinds, so the current position is stored here for it to
        // read.
        holder.rootView.setTag(position);
        holder.textView.setText(item.displayText);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = JsonUtils.inflate(parent, R.layout.item_search_bean, parent, false);
        // Taps go through NoDoubleClickListener constructed with 500, not straight to the
        // callback.
        convertView.setOnClickListener(new NoDoubleClickListener(500) {
            @Override
            public void onSingleClick(View v) {
                if (clickCallBack == null) {
                    return;
                }
                int position = (int) v.getTag();
                SearchBean item = getItem(position);
                // A stale tag after the data changes can give null, and then the tap is ignored.
                if (item != null) {
                    clickCallBack.onItemClick(position, item);
                }
            }
        });
        return new ViewHolder(convertView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ConstraintLayout cl_container = itemView.findViewById(R.id.cl_container);
            textView = itemView.findViewById(R.id.tv_text);
        }
    }

    public interface ItemClickCallBack {
        void onItemClick(int position, SearchBean item);
    }
}
