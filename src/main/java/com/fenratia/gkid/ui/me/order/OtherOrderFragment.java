/*
 * Shows the child's mall orders in a pull-to-refresh list, following the same flow as the course
 * order tab. findViews sets up the XRecyclerView and adapter, onViewCreated runs the first
 * loadData, and refresh or load-more reload everything. loadData requests the mall orders and
 * replaces the adapter's contents on the main thread. Each row shows the order's first item with
 * its image, quantity and name, together with the order's date, total and status. Row clicks are
 * handled by OrderItemClickListener.
 */
package com.fenratia.gkid.ui.me.order;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ui.me.order.listener.OrderItemClickListener;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.mall.MallOrderRsp;
import com.fenratia.gkid.ui.base.BaseFragment;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.widget.EmptyView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class OtherOrderFragment extends BaseFragment {

    private static final String TAG = "OtherOrderFragment";

    private XRecyclerView mRecyclerView;
    private OtherOrderAdapter adapter;
    private EmptyView ev_empty;

    /**
     * Called from the loading listener; it forwards to loadData.
     */
    public static void reloadData(OtherOrderFragment fragment) {
        fragment.loadData();
    }

    private void loadData() {
        LogUtil.d(TAG, "loadData() called");
        // With no selected child the request is skipped, but the refresh indicator is still
        // stopped.
        if (NetworkApi.getInstance().getChild() == null) {
            mRecyclerView.refreshComplete();
            return;
        }

        // The subscription is registered through addDisposable, and results are observed on the
        // main thread because they update the adapter.
        addDisposable(NetworkApi.getInstance().getMallOrder()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    // The orders list inside the response replaces the current rows because
                    // isRefresh is true.
                    adapter.addData(rsp.getOrders(), true);
                    mRecyclerView.refreshComplete();
                }, e -> {
                    // On error the indicator stops and the old rows stay; only a debug log is
                    // written.
                    mRecyclerView.refreshComplete();
                    LogUtil.d(TAG, e.getMessage());
                }));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load runs as soon as the view is created; later loads come from the refresh
        // listener.
        loadData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_other_order;
    }

    @Override
    public void findViews(@NonNull View rootView) {
        super.findViews(rootView);
        mRecyclerView = rootView.findViewById(R.id.xRecyclerView);
        final LinearLayoutManager layoutManagger = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManagger);

        mRecyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(22);
        // Refresh and load-more both reload the complete list, since nothing is paged.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                reloadData(OtherOrderFragment.this);
            }

            @Override
            public void onLoadMore() {
                reloadData(OtherOrderFragment.this);
            }
        });
        // The adapter is created here so that the first loadData callback has an adapter to fill.
        adapter = new OtherOrderAdapter();
        mRecyclerView.setAdapter(adapter);
    }

    public class OtherOrderAdapter extends RecyclerView.Adapter<OtherOrderVH> {
        private List<MallOrderRsp.DataBean.MallOrder> orders = new ArrayList<>();

        /**
         * true clears the rows first and false appends; every row is redrawn afterward.
         */
        public void addData(List<MallOrderRsp.DataBean.MallOrder> orders, boolean isRefresh) {
            if (isRefresh) this.orders.clear();
            this.orders.addAll(orders);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }

        @Override
        public OtherOrderVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_other_order, parent, false);
            return new OtherOrderVH(itemView);
        }

        @Override
        public void onBindViewHolder(OtherOrderVH holder, int position) {
            MallOrderRsp.DataBean.MallOrder order = orders.get(position);
            // Only the first item of the order is shown, and its name, quantity and image fill the
            // row.
            MallOrderRsp.DataBean.MallOrder.ItemsBean item = order.getItems().get(0);

            holder.tv_date.setText(order.getCreated());
            holder.tv_price.setText("" + order.getTotalPrice());
            holder.tv_quantity.setText("× " + item.getQuantity());
            holder.tv_title.setText(item.getItemName());
            holder.tv_status.setText(order.getStatus());
            // Only a status equal to this fixed text, ignoring case, gets the highlight color.
            // Every other status, including null, gets the holder's saved default colors, which
            // also resets recycled rows.
            if (order.getStatus() != null && order.getStatus().equalsIgnoreCase("即将发货")) {
                holder.tv_status.setTextColor(Color.parseColor("#FFF48221"));
            } else {
                holder.tv_status.setTextColor(holder.defaultStatusColors);
            }

            // Loads the item image into a rounded view, passing 31dp converted to pixels for this
            // device.
            GlideUtils.showRoundImage(holder.iv_product_pic, item.getSkuImage(), DisplayUtil.dp2px(getContext(), 31.0F));
            // A new listener on every bind keeps the click tied to the order this recycled row
            // currently shows.
            holder.itemView.setOnClickListener(new OrderItemClickListener(this, order));
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

    }

    public class OtherOrderVH extends RecyclerView.ViewHolder {
        public TextView tv_title, tv_date, tv_quantity, tv_status, tv_price, tv_shipment;
        public ImageView iv_product_pic;
        /**
         * The status colors are captured from the inflated layout before any bind changes them, so
         * non-highlighted statuses can be set back to them.
         */
        private final ColorStateList defaultStatusColors;

        public OtherOrderVH(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_quantity = itemView.findViewById(R.id.tv_quantity);
            tv_status = itemView.findViewById(R.id.tv_status);
            defaultStatusColors = tv_status.getTextColors();
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_shipment = itemView.findViewById(R.id.tv_shipment);
            iv_product_pic = itemView.findViewById(R.id.iv_product_pic);
        }
    }

}
