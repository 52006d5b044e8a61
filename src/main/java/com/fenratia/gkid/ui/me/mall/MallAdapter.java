/*
 * Renders the mall list with up to three kinds of row: an optional shower header at position 0,
 * item cards, and one shared footer view. isShowerValid decides whether the header exists.
 * getItemCount, getItemViewType and onBindViewHolder all shift data indices by one when it does,
 * so any change to the shower info must be followed by a full refresh. setData adds a footer
 * marker after any non-empty list, and the footer's holder has no bound fields. The header holder
 * is kept so that the activity's per-second countdown can write the remaining time into it
 * directly, without rebinding.
 */
package com.fenratia.gkid.ui.me.mall;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.gkid.ShowerInfo;
import com.fenratia.gkid.network.mall.MallInfoRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.GkidUtils;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MallAdapter extends RecyclerView.Adapter<MallAdapter.ViewHolder> {
    private static final String TAG = "MallAdapter";
    private static final int TYPE_DATA = 1;
    private static final int TYPE_FOOT = 2;

    private static final int TYPE_SHOWER = 3;

    /**
     * Holds the items and, when they are non-empty, a trailing footer marker added by setData.
     */
    private List<MallInfoRsp.DataBean.ItemsBean> data = new ArrayList<>();
    /**
     * A single view instance used for the footer row; ViewHolder compares against it to skip the
     * field lookups.
     */
    private View footView;

    /**
     * The last header holder created. It stays null until the header row is created, and until
     * then countdown updates are dropped.
     */
    private ShowerViewHolder showerViewHolder;
    private ShowerInfo showerInfo;

    public ShowerInfo getShowerInfo() {
        return showerInfo;
    }

    /**
     * Only stores the info. The caller must notify the adapter, because the header's presence and
     * every index offset depend on it.
     */
    public void setShowerInfo(ShowerInfo showerInfo) {
        this.showerInfo = showerInfo;
    }

    private int radius8;
    private BaseActivity activity;

    public MallAdapter(BaseActivity activity, View footView) {
        this.footView = footView;
        this.activity = activity;
    }

    @NonNull
    @Override
    public MallAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        radius8 = DisplayUtil.dp2px(parent.getContext(), 8);
        // The footer reuses the view passed to the constructor instead of inflating a new one.
        if (viewType == TYPE_FOOT) {
            return new ViewHolder(footView);
        } else if(viewType == TYPE_SHOWER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mall_shower, parent, false);
            showerViewHolder = new ShowerViewHolder(view);
            return showerViewHolder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mall, parent, false);
            DisplayUtil.reMeasure(view.getContext(), view.findViewById(R.id.iv_avatar), 0.61f);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MallAdapter.ViewHolder holder, int position) {
        // Header rows show the hour of the next rain and the server's comment. Any failure while
        // reading or parsing is logged, and the row keeps its previous text.
        if(holder instanceof ShowerViewHolder) {
            try {
                ShowerViewHolder holder2 = (ShowerViewHolder) holder;

                Date date = GkidUtils.parseDatetime(showerInfo.getData().getNext_rain_time());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                // Shows the hour of day followed by the session suffix, for example 20 for a rain
                // at 20:00.
                holder2.tvShowerName.setText(String.format(Locale.CHINA, "%d点场", calendar.get(Calendar.HOUR_OF_DAY)));
                holder2.tvShowerInfo.setText(showerInfo.getData().getFormattedComment());
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
            return;
        }

        // Subtracts one for the header, so that position 1 maps to the first item when the header
        // is shown.
        MallInfoRsp.DataBean.ItemsBean itemBean = data.get(isShowerValid() ? position - 1 : position);

        // The footer holder has no looked-up views, so binding must stop here.
        if(itemBean.isFoot()) return;

        GlideUtils.showSquareRoundImage(holder.ivAvatar, itemBean.getItemImage(), 8, true, true, false, false);
        holder.tvLabel.setText(itemBean.getItemTag());
        holder.tvTitle.setText(itemBean.getItemTitle());
        holder.tvSubTitle.setText(itemBean.getItemSubTitle());
        holder.tvGillyStar.setText(String.valueOf(itemBean.getPriceGillyStar()));
        holder.tvSell.setText("已兑换" + itemBean.getItemSellNum());
        // Opens the item detail with the item's page URL and its id as a string.
        holder.itemView.setOnClickListener(v -> MallDetailActivity.launch(
                holder.itemView.getContext(), itemBean.getItemUrl(), String.valueOf(itemBean.getItemId())
        ));
    }

    /**
     * Splits seconds into hours, minutes and seconds. For 3725: 1 hour with 125 left, then 2
     * minutes and 5 seconds, shown as 01:02:05. Hours are not wrapped at 24.
     */
    public void showerCountDown(int value) { // seconds
        if (showerViewHolder == null) return;

        int hour = value/3600;
        value = value%3600;
        int minute = value/60;
        value = value%60;
        int second = value%60;

        showerViewHolder.tvShowerCountdown.setText(String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second));
    }

    public boolean isShowerValid() {
        // The header shows only for enabled activity data with a non-negative wait to the next
        // rain. This is the same condition under which MallActivity starts a countdown.
        return showerInfo != null && showerInfo.getData() != null && showerInfo.getData().isActivity_enable() && showerInfo.getData().getNext_rain_left_seconds() >= 0;
    }

    @Override
    public int getItemCount() {
        // With three items the list holds four entries, counting the footer, and the header raises
        // the count to five: header at 0, items at 1 to 3, footer at 4.
        int c = data == null ? 0 : data.size();
        return isShowerValid() ? c + 1 : c;
    }

    @Override
    public int getItemViewType(int position) {
        boolean showerValid = isShowerValid();

        if(position == 0 && showerValid) {
            return TYPE_SHOWER;
        }

        MallInfoRsp.DataBean.ItemsBean dataBean = data.get(showerValid ? position - 1 : position);
        return dataBean.isFoot() ? TYPE_FOOT : TYPE_DATA;
    }

    /**
     * Replaces the items. An empty list gets no footer marker, so at most the header is shown.
     */
    public void setData(List<MallInfoRsp.DataBean.ItemsBean> data) {
        this.data.clear();
        this.data.addAll(data);
        // 用于区别普通item和foot
        if(!data.isEmpty()) {
            this.data.add(new MallInfoRsp.DataBean.ItemsBean(true));
        }
        notifyDataSetChanged();
    }

    /**
     * Header holder. Subclassing ViewHolder lets it fit the adapter's single holder type.
     */
    public class ShowerViewHolder extends ViewHolder {
        public TextView tvShowerName;
        public TextView tvShowerCountdown;
        public TextView tvShowerInfo;

        public ShowerViewHolder(@NonNull View itemView) {
            super(itemView);

            tvShowerName = itemView.findViewById(R.id.tv_shower_name);
            tvShowerCountdown = itemView.findViewById(R.id.tv_shower_countdown);
            tvShowerInfo = itemView.findViewById(R.id.tv_shower_info);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivAvatar;
        public TextView tvLabel;
        public TextView tvTitle;
        public TextView tvSubTitle;
        public TextView tvGillyStar; // 成长星
        public TextView tvCoursePrice;
        public TextView tvSell;
        public TextView tvExchange;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // The footer view lacks the item ids, so its fields stay null.
            if (itemView == footView) return;

            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvLabel = itemView.findViewById(R.id.tv_label);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvSubTitle = itemView.findViewById(R.id.tv_sub_title);
            tvGillyStar = itemView.findViewById(R.id.tv_gilly_star);
            tvCoursePrice = itemView.findViewById(R.id.tv_course_price);
            tvSell = itemView.findViewById(R.id.tv_sell);
            tvExchange = itemView.findViewById(R.id.tv_exchange);
        }
    }
}
