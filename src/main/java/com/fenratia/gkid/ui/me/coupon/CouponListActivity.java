/*
 * Shows the signed-in user's coupons, either the still-valid ones or the history of expired and
 * used ones, depending on a mode read from the launch intent or saved state. initData must set
 * mode before findViews uses it for the toolbar title and setListeners passes it to the adapter.
 * setListeners then builds the adapter and starts loadData, which fetches and filters coupons and
 * hands them to the adapter. Tapping a valid coupon posts a CouponEvent, tapping the footer in
 * valid mode opens a second copy of this screen in history mode, and any PayEvent closes the
 * screen.
 */
package com.fenratia.gkid.ui.me.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.widget.Toast;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.Coupon;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.home.PayEvent;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.IterableUtil;
import com.fenratia.gkid.widget.SpacesItemDecoration;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CouponListActivity extends BaseActivity implements CouponListAdapter.ItemClickCallBack{

    private static final String TAG = "AddressListActivity";

    /**
     * Callers pass CouponListAdapter.MODE_VALID or MODE_HISTORY. It is stored under the "mode"
     * extra that initData reads back.
     */
    public static void launch(Activity activity, int mode){
        Intent intent = new Intent(activity,CouponListActivity.class);
        intent.putExtra("mode",mode);
        activity.startActivity(intent);
    }

    private XRecyclerView xRecyclerView;
    private CouponListAdapter listAdapter;
    /**
     * Falls back to the valid list when neither saved state nor the intent supplies a mode.
     */
    private int mode = CouponListAdapter.MODE_VALID;

    @Override
    public int getLayoutId(){
        return R.layout.activity_coupon_list;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the mode across recreation, so the title and filter stay the same.
        outState.putInt("mode", mode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Saved state wins over the intent. Both fall back to MODE_VALID when the key is absent.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt("mode", CouponListAdapter.MODE_VALID);
        } else if (getIntent() != null) {
            mode = getIntent().getIntExtra("mode", CouponListAdapter.MODE_VALID);
        }
    }

    @Override
    public final void findViews() {
        super.findViews();
        xRecyclerView = findViewById(R.id.xRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        xRecyclerView.setLayoutManager(linearLayoutManager);
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(DisplayUtil.dp2px(getApplicationContext(), 17), 1, 1);
        xRecyclerView.addItemDecoration(itemDecoration);
        // The whole list comes from one request and is never paged or refreshed from this screen.
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setLoadingMoreEnabled(false);
        setCollapseToolbarBack(true);
        setToolbarTitle(mode == CouponListAdapter.MODE_VALID ? "优惠券" : "历史优惠券");
    }

    @Override
    public final void setListeners() {
        super.setListeners();
        listAdapter = new CouponListAdapter();
        listAdapter.setMode(mode);
        listAdapter.setClickCallBack(this);
        xRecyclerView.setAdapter(listAdapter);
        // Called after the adapter is attached, because the load callback writes straight into
        // listAdapter.
        loadData();
    }

    private void loadData(){
        // With no login, nothing is fetched. The adapter keeps a null list and shows only its
        // footer, with the empty view.
        if (App.getInstance().loginRsp == null) {
            return;
        }
        // Results are observed on the main thread because they update the adapter. Any error shows
        // its message as a short toast.
        addDisposable(NetworkApi.getInstance().getCoupons(App.getInstance().loginRsp.getUser().getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(couponList -> {
                    if (couponList != null) {
                        // A coupon counts as historical when it is expired or used at least once.
                        // For example, if the fetch returns A (active), B (used) and C (expired),
                        // valid mode shows [A] and history mode shows [B, C].
                        List<Coupon> newList = IterableUtil.extract(couponList, coupon -> coupon.isExpired() || coupon.getUsed() > 0);
                        if (mode == CouponListAdapter.MODE_VALID) {
                            couponList.removeAll(newList);
                        } else {
                            couponList = newList;
                        }
                    }
                    // A null result is passed on as is. The adapter then treats it as empty.
                    listAdapter.setCoupons(couponList);
                    listAdapter.notifyDataSetChanged();
                }, throwable -> Toast.makeText(getApplicationContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show()));
    }

    @Override
    public void onItemClick(Coupon coupon) {
        // Uses the same test as the history filter, so only active coupons are posted as a
        // selection.
        if(coupon.isExpired()||coupon.getUsed()>0)return;
        EventBus.getDefault().post(new CouponEvent(coupon));
    }

    @Override
    public void onFootClick() {
        // In history mode the footer does nothing, so history screens never stack on top of each
        // other.
        if (mode == CouponListAdapter.MODE_VALID) {
            CouponListActivity.launch(this, CouponListAdapter.MODE_HISTORY);
        }
    }

    @Override
    public final boolean busRegister() {
        return true;
    }

    /**
     * Every open instance, valid or history, finishes when a payment event arrives on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(PayEvent event) {
        finish();
    }
}
