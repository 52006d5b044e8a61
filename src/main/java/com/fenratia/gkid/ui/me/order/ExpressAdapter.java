/*
 * Builds a shipment tracking timeline in which position 0 is a header (receiver address, carrier,
 * carrier phone, tracking number) and each later position is one tracking event. The data comes
 * from one of two sources given through the setters, an ExpressInfo or a MallDeliveryInfoRsp, and
 * when both are set every method reads ExpressInfo. getItemCount, getItemViewType and
 * onBindViewHolder all map position p to event index p-1. Each read of the nested source data is
 * wrapped in try/catch, so missing data leaves only the header or unfilled views instead of
 * throwing. The setters do not notify the adapter, so the list only changes once the caller
 * refreshes it.
 */
package com.fenratia.gkid.ui.me.order;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ui.me.order.listener.ExpressCopyClickListener;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.mall.MallDeliveryInfoRsp;
import com.fenratia.gkid.network.user.ExpressInfo;
import com.fenratia.gkid.utils.LogUtil;

public class ExpressAdapter extends RecyclerView.Adapter<ExpressAdapter.ItemHolder>{

    private static final String TAG = "ExpressAdapter";

    /**
     * The header type is used only at position 0, and every other position is an event row.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * These are two alternative sources; every method checks expressInfo first, so it takes
     * precedence over mallDeliveryInfoRsp.
     */
    private ExpressInfo expressInfo;
    private MallDeliveryInfoRsp mallDeliveryInfoRsp;

    /**
     * Returns true when the active source has at least one tracking event. Any exception, such as
     * a null data object or null list, is logged and counts as having no events.
     */
    private boolean hasExpressInfo() {
        boolean flag = false;

        try {
            if (expressInfo != null) {
                flag = expressInfo.getShipment_detail().size() > 0;
            } else if (mallDeliveryInfoRsp != null) {
                flag = mallDeliveryInfoRsp.getData().getDetail().size() > 0;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }

        return flag;
    }

    /**
     * Returns true when the active source has a non-empty tracking number. Null or empty gives
     * false, and exceptions are logged and also give false.
     */
    private boolean hasExpressNo() {
        boolean flag = false;

        try {
            if (expressInfo != null) {
                flag = !TextUtils.isEmpty(expressInfo.getTracking_number());
            } else if (mallDeliveryInfoRsp != null) {
                flag = !TextUtils.isEmpty(mallDeliveryInfoRsp.getData().getExpressNo());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }

        return flag;
    }

    /**
     * Only stores the reference; the caller must notify the adapter to redraw.
     */
    public void setMallDeliveryInfoRsp(MallDeliveryInfoRsp mallDeliveryInfoRsp) {
        this.mallDeliveryInfoRsp = mallDeliveryInfoRsp;
    }

    public void setExpressInfo(ExpressInfo expressInfo) {
        this.expressInfo = expressInfo;
    }

    @Override
    public int getItemCount() {
        // The count is one header plus one row per event, so 3 events give 4 items. If the list
        // cannot be read, or no source is set, the count is 1 and only the header shows.
        if (expressInfo != null) {
            try {
                return expressInfo.getShipment_detail().size() + 1;
            } catch (Exception e){
                LogUtil.e(TAG, e);
                return 1;
            }
        } else if (mallDeliveryInfoRsp != null) {
            try {
                return mallDeliveryInfoRsp.getData().getDetail().size() + 1;
            } catch (Exception e) {
                LogUtil.e(TAG, e);
                return 1;
            }
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                // The cast relies on onCreateViewHolder returning a HeaderHolder for TYPE_HEADER,
                // which getItemViewType gives only for position 0.
                HeaderHolder headerHolder = (HeaderHolder) holder;
                // Without a tracking number, the empty layout is shown in place of the carrier
                // layout.
                if (!hasExpressNo()) {
                    headerHolder.emptyLayout.setVisibility(View.VISIBLE);
                    headerHolder.expressLayout.setVisibility(View.GONE);
                } else {
                    headerHolder.emptyLayout.setVisibility(View.GONE);
                    headerHolder.expressLayout.setVisibility(View.VISIBLE);
                }

                // The header's lower connector line is drawn only when event rows follow it.
                if (!hasExpressInfo()) {
                    headerHolder.lineDown.setVisibility(View.GONE);
                } else {
                    headerHolder.lineDown.setVisibility(View.VISIBLE);
                }

                // The address line puts a fixed label before the address, name and phone, joined
                // by single spaces. The dot uses the blue circle when the source is checked and
                // the light gray one otherwise.
                if (expressInfo != null) {
                    try {
                        headerHolder.descriptionText.setText("[收货地址]" + expressInfo.getDelivery_addr()
                                + " " + expressInfo.getDelivery_name() + " " + expressInfo.getDelivery_phone());

                        if (!expressInfo.isChecked()) headerHolder.dotText.setBackgroundResource(R.drawable.shape_circle_light_gray);
                        else headerHolder.dotText.setBackgroundResource(R.drawable.shape_circle_blue);

                        headerHolder.nameText.setText("承运人：" + expressInfo.getExpress_company());
                        headerHolder.phoneText.setText("承运人电话：" + expressInfo.getExpress_phone());
                        headerHolder.trackNumberText.setText(expressInfo.getTracking_number());
                    } catch (Exception e) {
                        LogUtil.e(TAG, e);
                    }
                } else if (mallDeliveryInfoRsp != null) {
                    // These are the same header fields as above, read from the mall response's
                    // data object through its own getters.
                    try {
                        MallDeliveryInfoRsp.DataBean dataBean = mallDeliveryInfoRsp.getData();
                        headerHolder.descriptionText.setText(
                                "[收货地址]" + dataBean.getReceiverAddress() + " " +
                                        dataBean.getReceiverName() + " " + dataBean.getReceiverPhone());

                        if (!dataBean.isChecked()) headerHolder.dotText.setBackgroundResource(R.drawable.shape_circle_light_gray);
                        else headerHolder.dotText.setBackgroundResource(R.drawable.shape_circle_blue);

                        headerHolder.nameText.setText("承运人：" + dataBean.getExpressCompany());
                        headerHolder.phoneText.setText("承运人电话：" + dataBean.getExpressPhone());
                        headerHolder.trackNumberText.setText(dataBean.getExpressNo());
                    } catch (Exception e) {
                        LogUtil.e(TAG, e);
                    }
                }
                break;
            case TYPE_ITEM:
                if (expressInfo != null) {
                    try {
                        // Event rows start at position 1, so position 1 reads element 0. Only
                        // position 1 gets the blue dot, the visible dot background and bold text,
                        // and all others get the gray dot and normal text. Both branches set every
                        // property because holders are recycled between positions.
                        ExpressInfo.ShipmentDetailBean itemInfo = expressInfo.getShipment_detail().get(position - 1);
                        // 设置时间和描述
                        holder.timeText.setText(itemInfo.getFtime());
                        holder.descriptionText.setText(itemInfo.getContext());
                        // 根据位置设置点的颜色及背景颜色
                        if (position == 1) {
                            holder.dot.setBackgroundResource(R.drawable.shape_circle_blue);
                            holder.dotBackground.setVisibility(View.VISIBLE);
                            holder.descriptionText.getPaint().setFakeBoldText(true);
                        } else {
                            holder.dot.setBackgroundResource(R.drawable.shape_circle_light_gray);
                            holder.dotBackground.setVisibility(View.GONE);
                            holder.descriptionText.getPaint().setFakeBoldText(false);
                        }
                        // 当为最后一个位置时，不显示下面的线
                        if (position == expressInfo.getShipment_detail().size()) {
                            // The position equal to the event count is the last row (with 3
                            // events, positions 1 to 3, so position 3), and it drops its lower
                            // line.
                            holder.lineDown.setVisibility(View.GONE);
                        } else {
                            holder.lineDown.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // An out-of-range index or missing list is logged, and the remaining view
                        // updates for that row are skipped.
                        LogUtil.e(TAG, e);
                    }
                } else if (mallDeliveryInfoRsp != null) {
                    try {
                        // 设置时间和描述
                        MallDeliveryInfoRsp.DataBean.DetailBean detailBean = mallDeliveryInfoRsp.getData().getDetail().get(position - 1);
                        holder.timeText.setText(detailBean.getFtime());
                        holder.descriptionText.setText(detailBean.getContext());
                        // 根据位置设置点的颜色及背景颜色
                        if (position == 1) {
                            holder.dot.setBackgroundResource(R.drawable.shape_circle_blue);
                            holder.dotBackground.setVisibility(View.VISIBLE);
                            holder.descriptionText.getPaint().setFakeBoldText(true);
                        } else {
                            holder.dot.setBackgroundResource(R.drawable.shape_circle_light_gray);
                            holder.dotBackground.setVisibility(View.GONE);
                            holder.descriptionText.getPaint().setFakeBoldText(false);
                        }
                        // 当为最后一个位置时，不显示下面的线
                        if (position == mallDeliveryInfoRsp.getData().getDetail().size()) {
                            holder.lineDown.setVisibility(View.GONE);
                        } else {
                            holder.lineDown.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, e);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_express_header, parent, false);
                HeaderHolder headerHolder = new HeaderHolder(headerView);
                // The copy listener is attached once when the header holder is created rather than
                // on each bind; it receives the parent and the holder.
                headerHolder.copyText.setOnClickListener(new ExpressCopyClickListener(parent, headerHolder));
                return headerHolder;
            case TYPE_ITEM:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_express, parent, false);
                return new ItemHolder(itemView);
            default:
                // This branch is not reached, because getItemViewType returns only the two types
                // above.
                return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header, and every other position is an event row.
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * Extends ItemHolder so that the header layout's shared views, such as lineDown, are found by
     * the same constructor; it adds the carrier, tracking, copy and dot views.
     */
    public class HeaderHolder extends ItemHolder {
        public ConstraintLayout expressLayout;
        public ConstraintLayout emptyLayout;
        public TextView nameText, phoneText;
        public TextView trackNumberText, copyText, dotText;

        public HeaderHolder(View itemView) {
            super(itemView);
            expressLayout = itemView.findViewById(R.id.cl_express);
            nameText = itemView.findViewById(R.id.tv_name);
            phoneText = itemView.findViewById(R.id.tv_phone);
            trackNumberText = itemView.findViewById(R.id.tv_track_number);
            copyText = itemView.findViewById(R.id.tv_copy);
            emptyLayout = itemView.findViewById(R.id.cl_empty);
            ConstraintLayout receiverLayout = itemView.findViewById(R.id.cl_receiver);
            dotText = itemView.findViewById(R.id.tv_dot);
        }
    }

    /**
     * Holds the views of one timeline row; the header reuses it through HeaderHolder.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public View lineUp, lineDown;
        public View dotBackground, dot;
        public TextView timeText, descriptionText;

        public ItemHolder(View itemView) {
            super(itemView);
            lineUp = itemView.findViewById(R.id.line_up);
            lineDown = itemView.findViewById(R.id.line_down);
            dotBackground = itemView.findViewById(R.id.dot_background);
            dot = itemView.findViewById(R.id.dot);
            timeText = itemView.findViewById(R.id.tv_time);
            descriptionText = itemView.findViewById(R.id.tv_description);
        }
    }
}
