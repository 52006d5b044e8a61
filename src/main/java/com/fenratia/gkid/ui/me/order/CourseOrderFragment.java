/*
 * Shows the child's purchased course orders in a pull-to-refresh list. findViews sets up the
 * XRecyclerView with a CourseOrderAdapter, and onViewCreated then runs the first loadData.
 * Pull-down refresh and load-more both go through reloadData back into loadData. loadData fetches
 * the purchased orders and passes them to the adapter on the main thread as a full replacement. It
 * ends the list's refresh state on success, on failure, and when no child is selected. Each row is
 * a CourseOrderVH bound from one Order, and click handling is delegated to listener classes.
 */
package com.fenratia.gkid.ui.me.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ui.me.order.listener.InviteClickListener;
import app.core.ui.me.order.listener.OrderClickListener;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.Order;
import com.fenratia.gkid.ui.base.BaseFragment;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.widget.EmptyView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class CourseOrderFragment extends com.fenratia.gkid.ui.base.BaseFragment {

    private static final String TAG = "CourseOrderFragment";

    public static final int DEFAULT_TYPE = 0;
    private XRecyclerView mRecyclerView;
    private CourseOrderAdapter adapter;
    private EmptyView ev_empty;

    /**
     * Static entry point used by the loading listener; it only forwards to the private loadData of
     * the given fragment.
     */
    public static void reloadData(CourseOrderFragment fragment) {
        fragment.loadData();
    }

    private void loadData() {
        LogUtil.d(TAG, "loadData() called");
        // With no selected child there is nothing to request, but refreshComplete is still called
        // so the refresh header stops its loading state.
        if (NetworkApi.getInstance().getChild() == null) {
            mRecyclerView.refreshComplete();
            return;
        }

        // addDisposable registers the subscription with the base fragment, and observeOn moves
        // both callbacks onto the main thread because they touch the adapter and views.
        addDisposable(NetworkApi.getInstance().getPurchased()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(orders -> {
                    // Passing true makes addData clear the old rows first, so each load replaces
                    // the list rather than appending: with 3 old rows and 2 fetched orders, 2 rows
                    // remain.
                    adapter.addData(orders, true);
                    mRecyclerView.refreshComplete();
                }, e -> {
                    // The error path also has to end refreshing, or the header stays in its
                    // loading state; the rows already shown are kept.
                    mRecyclerView.refreshComplete();
                    LogUtil.d(TAG, e.getMessage());
                }));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both callbacks use mRecyclerView and adapter, which findViews assigns.
        loadData();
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
        // Both gestures reload the whole list from the start, with no paging, so load-more fetches
        // the same orders again and replaces them.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                reloadData(CourseOrderFragment.this);
            }

            @Override
            public void onLoadMore() {
                reloadData(CourseOrderFragment.this);
            }
        });
        // The adapter is created here so that loadData, run from onViewCreated, has an adapter to
        // write into.
        adapter = new CourseOrderAdapter();
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_order;
    }

    public class CourseOrderAdapter extends RecyclerView.Adapter<CourseOrderVH> {
        private List<Order> orders = new ArrayList<>();

        /**
         * With isRefresh true the old orders are cleared before the new ones are added; with false
         * they are appended. notifyDataSetChanged redraws every row in both cases.
         */
        public void addData(List<Order> orders, boolean isRefresh) {
            if (isRefresh) this.orders.clear();
            this.orders.addAll(orders);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }

        @Override
        public CourseOrderVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_order, parent, false);
            return new CourseOrderVH(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull CourseOrderVH holder, int position) {
            Order order = orders.get(position);
            // The invite text appears only for orders that carry a group-buy id.
            holder.tv_invite.setVisibility(order.getGroup_buy_id() != null ? View.VISIBLE : View.GONE);
            holder.tv_title.setText(order.getCourse_type_description());
            holder.tv_subtitle.setText(order.getGoods_display() + "  " + order.getShipment_status());
            // The supplementary course type shows only when it is non-null and non-empty;
            // INVISIBLE rather than GONE keeps its space in the row layout.
            if (order.getCourse_type_description_sup() != null && !TextUtils.isEmpty(order.getCourse_type_description_sup())) {
                holder.tv_course_type.setVisibility(View.VISIBLE);
                holder.tv_course_type.setText(order.getCourse_type_description_sup());
            } else {
                holder.tv_course_type.setVisibility(View.INVISIBLE);
            }

            // The arrow is shown only when the order's show-delivery flag is set.
            holder.iv_arrow.setVisibility(order.isShow_delivery() ? View.VISIBLE : View.GONE);
            // click interactions
            holder.itemView.setOnClickListener(new OrderClickListener(this, order));
            // New listeners are made on every bind, so a recycled row always acts on the order it
            // currently shows; the invite listener also receives the holder.
            holder.tv_invite.setOnClickListener(new InviteClickListener(this, order, holder));
        }

        @Override
        public int getItemViewType(int position) {
            // There is a single row type, so every position uses item_course_order.
            return 0;
        }
    }

    /**
     * Looks up the row views once when the holder is created, so binding does not repeat
     * findViewById.
     */
    public class CourseOrderVH extends RecyclerView.ViewHolder {
        public TextView tv_title, tv_subtitle, tv_course_type, tv_invite;
        public ImageView iv_arrow;

        public CourseOrderVH(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_subtitle = itemView.findViewById(R.id.tv_subtitle);
            tv_course_type = itemView.findViewById(R.id.tv_course_type);
            tv_invite = itemView.findViewById(R.id.tv_invite);
            iv_arrow = itemView.findViewById(R.id.iv_arrow);
        }
    }
}
