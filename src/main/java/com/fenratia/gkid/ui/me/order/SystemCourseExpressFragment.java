/*
 * Shows the delivery address and the shipments of one order in a pull-to-refresh list, and lets
 * the address be changed. initData reads the order from saved state or from the hosting activity's
 * intent. onViewCreated, and every refresh or load-more, calls loadData, whose result replaces the
 * adapter's rows. The adapter keeps one flat list, with the delivery info at index 0 and then each
 * shipment, so the row type follows from position alone. changeAddress sends a new address and, on
 * success, edits the cached shipmentsInfo in place and rebinds the list instead of reloading it.
 */
package com.fenratia.gkid.ui.me.order;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.Address;
import com.fenratia.gkid.network.user.Order;
import com.fenratia.gkid.network.user.ShipmentsInfoRsp;
import com.fenratia.gkid.ui.base.BaseFragment;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.GlideUtils;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.widget.EmptyView;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class SystemCourseExpressFragment extends BaseFragment {

    private static final int REQ_CODE_SELECT_ADDRESS = 1;

    private static final String TAG = "SystemCourseExpressFragment";

    /**
     * View type of the row at position 0, which holds the delivery info; every other position
     * reports type 1 and is bound as a shipment.
     */
    public static final int DELIVERY_INFO_TYPE = 0;

    /**
     * Parsed in initData and saved in onSaveInstanceState; loadData and changeAddress read its id,
     * so both need it set.
     */
    public Order order;
    /**
     * Data of the last successful load; changeAddress edits its delivery info in place, so a load
     * must have succeeded before an address change can update the list.
     */
    public ShipmentsInfoRsp.DataBean shipmentsInfo;

    private XRecyclerView mRecyclerView;
    private EmptyView ev_empty;

    private SystemCourseExpressAdapter adapter;

    @Override

    public int getLayoutId() {

        return R.layout.fragment_course_order;

    }

    @Override
    public void findViews(View view) {
        super.findViews(view);

        mRecyclerView = view.findViewById(R.id.xRecyclerView);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());

        mRecyclerView.setLayoutManager(manager);

        mRecyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(22);

        // Refresh and load-more both reload the whole shipment info, and addData is called with
        // clear=true, so load-more replaces the rows rather than appending to them.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {
                loadData();
            }
        });

        adapter = new SystemCourseExpressAdapter();
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        try {
            // Saved state is preferred over the intent so a recreated fragment keeps the order it
            // had; a parse failure is only logged and leaves order null.
            if (savedInstanceState != null) {
                order = new Gson().fromJson(savedInstanceState.getString("orderJson"), Order.class);
            } else {
                // SystemCourseOrderActivity.launch puts the order JSON under the "order" extra.
                order = new Gson().fromJson(getActivity().getIntent().getStringExtra("order"), Order.class);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (order != null) {
            // Stored as JSON under "orderJson", the key initData reads back.
            outState.putString("orderJson", new Gson().toJson(order));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First load, once findViews has set up the list and adapter.
        loadData();
    }

    private void loadData() {
        LogUtil.d(TAG, "loadData() called");
        // With no child from NetworkApi there is nothing to fetch, but refreshComplete still stops
        // the spinner so the list does not stay in its loading state.
        if (NetworkApi.getInstance().getChild() == null) {
            mRecyclerView.refreshComplete();
            return;
        }

        // observeOn moves the callbacks to the main thread, where the adapter and the list may be
        // touched.
        addDisposable(NetworkApi.getInstance().getShipmentInfo(order.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    this.shipmentsInfo = rsp.getData();
                    adapter.addData(this.shipmentsInfo, true);
                    mRecyclerView.refreshComplete();

                }, e-> {
                    // On failure the old rows stay, and only the spinner is stopped.
                    mRecyclerView.refreshComplete();
                    LogUtil.d(TAG, e.getMessage());
                }));
    }

    /**
     * Builds the change-address dialog from dialog_change_address; the update view gets a listener
     * holding this fragment and the dialog, and the cancel view gets one holding the dialog.
     */
    public void showDialog(Address model) {
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.dialog_bottom_full);
        LogUtil.d(TAG , "showDialog");
        View view = View.inflate(activity, R.layout.dialog_change_address, null);
        builder.setView(view);

        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        TextView tv_update = view.findViewById(R.id.tv_update);

        AlertDialog dialog = builder.create();

        tv_update.setOnClickListener(new UpdateAddressClickListener(this, dialog));

        tv_cancel.setOnClickListener(new DismissDialogClickListener(dialog));


        // The window size is set after show(): 293 by 200 dp, converted to pixels by DisplayUtil.
        dialog.show();
        Window window = dialog.getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DisplayUtil.dp2px(activity,293f);
        params.height = DisplayUtil.dp2px(activity,200f);
        window.setAttributes(params);
    }


    public void changeAddress(Address model) {
        try {

            // The try block catches errors raised while building the request, such as order being
            // null; errors from the request itself go to AddressErrorConsumer.
            addDisposable(NetworkApi.getInstance().puchaseChangeDeliveryAddr(order.getId(), model)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(rsp -> {
                        // On success the cached delivery info is changed locally instead of
                        // reloading; for example, district "X" and address "Y 1" give "X Y 1".
                        ShipmentsInfoRsp.DataBean.DeliveryInfoBean entity = shipmentsInfo.getDelivery_info();
                        entity.setAddress(model.getDistrict() + " " + model.getAddress());
                        entity.setName(model.getName());
                        entity.setPhone(model.getPhone());
                        // Rebuilds the rows from the edited shipmentsInfo so the delivery row
                        // shows the new name, phone and address.
                        adapter.addData(shipmentsInfo, true);
                        Toast.makeText(getContext(),"地址修改成功",Toast.LENGTH_SHORT).show();
                        LogUtil.d(TAG , "updated: " + new Gson().toJson(entity));
                    }, AddressErrorConsumer.INSTANCE));

        } catch (Exception ev) {
            LogUtil.e(TAG, ev);
        }
    }

    /**
     * One holder type serves both row layouts, and each view is looked up by id in whichever
     * layout was inflated.
     */
    public class SystemCourseExpressVH extends RecyclerView.ViewHolder {

        public TextView tv_title;
        public TextView tv_subtitle;
        public ImageView iv_product;
        public TextView tv_status;
        public TextView tv_change;
        public TextView tv_header;

        public SystemCourseExpressVH(View v) {
            super(v);
            tv_title = v.findViewById(R.id.tv_title);
            tv_status = v.findViewById(R.id.tv_status);
            iv_product = v.findViewById(R.id.iv_product);
            tv_subtitle = v.findViewById(R.id.tv_subtitle);
            tv_change = v.findViewById(R.id.tv_change);
            tv_header = v.findViewById(R.id.tv_header);
        }
    }

    /**
     * Holds the delivery info and the shipments in one untyped list; position decides which cast
     * onBindViewHolder applies.
     */
    public class SystemCourseExpressAdapter extends RecyclerView.Adapter<SystemCourseExpressVH>{

        private List<Object> items;

        public SystemCourseExpressAdapter() {
            this.items = new ArrayList<>();
        }

        /**
         * The fragment this adapter belongs to, for the row listeners (change address, shipment).
         */
        public SystemCourseExpressFragment getFragment() {
            return SystemCourseExpressFragment.this;
        }

        /**
         * With clear=true the list is emptied first; for example, one delivery info and three
         * shipments give four items, at indices 0 to 3.
         */
        public void addData(ShipmentsInfoRsp.DataBean dataBean, boolean clear) {

            if (clear) {
                items.clear();
            }

            items.add(dataBean.getDelivery_info());
            items.addAll(dataBean.getShipments());

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull SystemCourseExpressVH holder, int position) {
            Object item = items.get(position);
            // The delivery row is always at index 0, so items.get(0) is the same element as item
            // here.
            if (getItemViewType(position) == DELIVERY_INFO_TYPE) {
                ShipmentsInfoRsp.DataBean.DeliveryInfoBean deliveryInfoBean
                        = (ShipmentsInfoRsp.DataBean.DeliveryInfoBean) items.get(0);
                // A missing delivery info leaves the recycled row's views as they were.
                if (deliveryInfoBean == null) { return;}

                holder.tv_title.setText(deliveryInfoBean.getName()
                        + "   " + deliveryInfoBean.getPhone());
                holder.tv_subtitle.setText(deliveryInfoBean.getAddress());
                // The listener gets this adapter, which exposes the fragment through getFragment.
                holder.tv_change.setOnClickListener(new ChangeAddressClickListener(this, deliveryInfoBean));
            } else {
                ShipmentsInfoRsp.DataBean.ShipmentsBean shipmentsBean
                        = (ShipmentsInfoRsp.DataBean.ShipmentsBean) items.get(position);

                holder.tv_title.setText(shipmentsBean.getGoods_display());
                GlideUtils.showSquareRoundImage(holder.iv_product,
                        shipmentsBean.getProduct_cover_url(), 15, false, false, true, true);

                holder.tv_status.setText(shipmentsBean.getShipment_status());
                // A status equal to the shipped text, ignoring case, is drawn in the highlight
                // color; any other status is grey.
                if(shipmentsBean.getShipment_status().equalsIgnoreCase("已发货")){
                    holder.tv_status.setTextColor(Color.parseColor("#f48221"));
                } else{
                    holder.tv_status.setTextColor(Color.parseColor("#999999"));
                }

                // only the first shipment row shows the section header
                if(position == 1 ){
                    // Position 1 is the first shipment because index 0 holds the delivery info;
                    // other rows set GONE so that recycled views do not keep the header.
                    holder.tv_header.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_header.setVisibility(View.GONE);
                }

                holder.itemView.setOnClickListener(new ExpressItemClickListener(this,shipmentsBean));
            }

        }

        @NonNull
        @Override
        public SystemCourseExpressVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The layout follows the view type: item_delivery_info for position 0 and
            // item_express_info for every other row.
            return new SystemCourseExpressVH(LayoutInflater.from(parent.getContext())
                    .inflate(viewType == DELIVERY_INFO_TYPE ?
                            R.layout.item_delivery_info : R.layout.item_express_info, parent, false));
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return DELIVERY_INFO_TYPE;
            }
            return 1;
        }
    }
}
