/*
 * Lists the current child's purchased orders and links each one to its shipping and detail
 * screens. onCreate starts the purchase request only when App has a child. Otherwise nothing is
 * fetched, and neither the list nor the empty view is toggled. The result reaches updateClass on
 * the main thread, which switches between the empty view and the list and copies the orders into
 * the adapter. findViews builds the list around this class's initial list and styles the toolbar
 * menu text as an address-management button. setListeners routes the row buttons to
 * ExpressActivity and OrderDetailActivity.
 */
package com.fenratia.gkid.ui.me.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.Order;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.me.address.AddressListActivity;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.NoDoubleClickListener;
import com.fenratia.gkid.widget.EmptyView;
import com.fenratia.gkid.widget.SpacesItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity {
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, MyOrderActivity.class));
    }

    private EmptyView ev_empty;
    private RecyclerView rv_order;
    private MyOrderAdapter adapter;

    private List<Order> orders = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle("我的订单");

        if (App.getInstance().getChild() == null) {
            return;
        }

        // Errors are only printed, so a failed request leaves the screen in its initial state.
        addDisposable(NetworkApi.getInstance().getPurchased()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateClass, Throwable::printStackTrace));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_order;
    }

    @Override
    public final void findViews() {
        super.findViews();
        ev_empty = findViewById(R.id.ev_empty);
        ev_empty.init(R.mipmap.img_noorder,
                "暂无订单",
                "购买GKid英语课程查看订单与物流信息",
                null);
        rv_order = findViewById(R.id.rv_order);
        rv_order.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_order.addItemDecoration(new SpacesItemDecoration(
                DisplayUtil.dp2px(getApplicationContext(), 16),
                0, 1));
        rv_order.setItemAnimator(new DefaultItemAnimator());
        // The adapter holds the very ArrayList created for the orders field, not a copy.
        // updateClass later replaces the field but keeps refilling this list.
        adapter = new MyOrderAdapter(orders);
        rv_order.setAdapter(adapter);

        setCollapseToolbarBack(true);
        menuText.setBackgroundResource(R.drawable.bg_round_rect_line_blue);
        // The cast assumes menuText sits in a FrameLayout. Height switches to wrap content so that
        // the padding set below sizes the rounded-line background.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) menuText.getLayoutParams();
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.setMargins(0, 0, dp2px(15), dp2px(10));
        menuText.setLayoutParams(params);
        menuText.setPadding(dp2px(8), dp2px(2), dp2px(8), dp2px(2));
        showMenuText("地址管理", new NoDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                AddressListActivity.launch(MyOrderActivity.this, 0, 1);
            }
        });
    }

    /**
     * Converts dp to pixels through DisplayUtil with the application context, as used for the 15
     * and 10 dp margins above.
     */
    public int dp2px(float dp) {
        return DisplayUtil.dp2px(getApplicationContext(), dp);
    }

    @Override
    public final void setListeners() {
        super.setListeners();
        // Plain row taps do nothing. Only the express and detail buttons navigate, and each passes
        // the bound order on.
        adapter.setOnItemClickListener(new MyOrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Order order) {

            }

            @Override
            public void onExperssClick(int position, Order order) {
                ExpressActivity.launch(MyOrderActivity.this, order);
            }

            @Override
            public void onDetailClick(int position, Order order) {
                OrderDetailActivity.launch(MyOrderActivity.this, order);
            }
        });
    }

    private void updateClass(List<Order> orders) {
        // After this assignment the field and adapter.orders are different lists. Clearing the
        // adapter's list below therefore does not empty the fetched data before addAll copies it.
        this.orders = orders;

        if (this.orders == null || this.orders.isEmpty()) {
            ev_empty.show();
            rv_order.setVisibility(View.GONE);
        } else {
            ev_empty.hide();
            rv_order.setVisibility(View.VISIBLE);
        }

        adapter.orders.clear();
        adapter.orders.addAll(this.orders);
        // notifyDataSetChanged rebinds every row at once instead of reporting item-level changes.
        adapter.notifyDataSetChanged();
    }
}
