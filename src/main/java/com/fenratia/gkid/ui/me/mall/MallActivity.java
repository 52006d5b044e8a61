/*
 * Shows the star-exchange mall: a pull-to-refresh item list, the child's star balance, a notice
 * banner limited to a time window, and a recurring shower event with a countdown header. onCreate
 * starts up to four requests, and each result is applied on the main thread. Shower info goes to
 * MallAdapter, which draws the header. A non-negative wait starts a one-second ticker that pushes
 * the remaining time to the adapter; at zero it tries to run the shower and refetches shower info,
 * which may start the next countdown. A shower runs only while the activity is resumed and the
 * user is logged in, and at most once per rain time per user, remembered in shared preferences.
 * Event bus messages update the balance or close the page after an exchange.
 */
package com.fenratia.gkid.ui.me.mall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.MallNotificationRsp;
import com.fenratia.gkid.network.gkid.ShowerInfo;
import com.fenratia.gkid.network.gkid.ShowerRemain;
import com.fenratia.gkid.network.mall.MallInfoRsp;
import com.fenratia.gkid.network.user.GillyStarRsp;
import com.fenratia.gkid.network.user.Order;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.me.order.MyOrderV2Activity;
import com.fenratia.gkid.utils.GrowingStarEvent;
import com.fenratia.gkid.utils.GrowingStarHelper;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.SharedPreferencesHelper;
import com.jakewharton.rxbinding3.view.RxView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MallActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    private static final String TAG = "MallActivity";

    /**
     * Starts the mall with no extras; everything it shows is fetched after onCreate.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MallActivity.class);
        context.startActivity(intent);
    }

    private List<Order> data = new ArrayList<>();
    private XRecyclerView xrv_mall;
    private TextView tv_star;

    private LinearLayout ll_notice;
    private TextView tv_notice_title;

    private ImageView iv_shower_star_list;

    private MallAdapter adapter;

    /**
     * Fetches the mall and replaces the adapter's items with the response list. A non-empty mall
     * name overrides the fixed toolbar title set in onCreate. A failed response or an error shows
     * its message as a toast and leaves the current list as it is.
     */
    private void loadData() {
        addDisposable(NetworkApi.getInstance().getMallInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    if(rsp.isSuccess()) {
                        MallInfoRsp.DataBean dataBean = rsp.getData();
                        if (dataBean != null) {
                            String title = dataBean.getMallName();
                            if (!TextUtils.isEmpty(title)) {
                                setToolbarTitle(title);
                            }


                            // setData appends a footer marker to any non-empty list, so the footer
                            // view appears after the last item.
                            List<MallInfoRsp.DataBean.ItemsBean> items = dataBean.getItems();
                            adapter.setData(items);
                        }
                    } else {
                        Toast.makeText(this, rsp.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                    // Called on both the success and the error path, so the pull-to-refresh
                    // indicator stops whatever the outcome.
                    xrv_mall.refreshComplete();
                }, throwable -> {
                    LogUtil.e(TAG, "getMallInfo() ", throwable);
                    Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    xrv_mall.refreshComplete();
                }));
    }

    /**
     * With no selected child, no request is sent and the balance is hidden and reset to zero.
     * Otherwise the star response is passed through GrowingStarHelper.saveAndSync and its star
     * count is shown. A null result or an error also hides the balance and resets it to zero.
     */
    private void loadGillyStar() {
        if(NetworkApi.getInstance().getChild() == null) {
            tv_star.setVisibility(View.GONE);
            tv_star.setText(String.valueOf(0));
            return;
        }

        addDisposable(GrowingStarHelper.saveAndSync(getApplicationContext(), NetworkApi.getInstance().getGillyStar())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                rsp -> {
                    if (rsp != null) {
                        tv_star.setVisibility(View.VISIBLE);
                        tv_star.setText(String.valueOf(rsp.getStar_num()));
                    } else {
                        tv_star.setVisibility(View.GONE);
                        tv_star.setText(String.valueOf(0));
                    }
                }, throwable -> {
                    tv_star.setVisibility(View.GONE);
                    tv_star.setText(String.valueOf(0));
                    LogUtil.e(TAG, "getGillyStar() ", throwable);
                }));
    }

    /**
     * Shows the banner only when a successful response carries both times and the current time
     * lies strictly between them.
     */
    private void loadMallNotice() {
        addDisposable(NetworkApi.getInstance().getMallNotification()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                rsp -> {
                    boolean show = false;
                    // do-while(false) serves as a block that any check can leave with break. Every
                    // break taken before the time-window check leaves show false, so the banner is
                    // hidden.
                    do {
                        if(!rsp.isSuccess()) {
                            break;
                        }

                        MallNotificationRsp.DataBean data = rsp.getData();
                        if(data == null) {
                            break;
                        }

                        if (TextUtils.isEmpty(data.getEffective_time()) || TextUtils.isEmpty(data.getExpiration_time())) {
                            break;
                        }

                        // Both times are read in the device's default time zone. A ParseException
                        // from a malformed time is thrown out of this consumer, and RxJava routes
                        // it to the error consumer below, which hides the banner.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        long effective_time = simpleDateFormat.parse(data.getEffective_time()).getTime();
                        long expiration_time = simpleDateFormat.parse(data.getExpiration_time()).getTime();

                        long now = System.currentTimeMillis();

                        // Both bounds are exclusive: a notice whose effective time equals the
                        // current millisecond is not shown yet.
                        if (effective_time < now && expiration_time > now) {
                            tv_notice_title.setText(data.getTitle());
                            show = true;
                            break;
                        } else {
                            // outside the notice period the visibility is left unchanged
                            return;
                        }
                    } while(false);

                    ll_notice.setVisibility(show ? View.VISIBLE : View.GONE);
                }, throwable -> {
                    ll_notice.setVisibility(View.GONE);
                    LogUtil.e(TAG, "loadMallNotice() ", throwable);
                }));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mall;
    }

    /**
     * Binds the views and wires up the list: a vertical layout, default item animations, and a
     * MallAdapter that is given the inflated footer view and reuses it for the footer row.
     */
    @Override
    public void findViews() {
        super.findViews();

        ll_notice = findViewById(R.id.ll_notice);
        tv_notice_title = findViewById(R.id.tv_notice_title);
        iv_shower_star_list = findViewById(R.id.iv_shower_star_list);

        tv_star = findViewById(R.id.tv_star);
        xrv_mall = findViewById(R.id.xrv_mall);
        xrv_mall.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        xrv_mall.setItemAnimator(new DefaultItemAnimator());

        View footView = LayoutInflater.from(this).inflate(R.layout.item_mall_foot, xrv_mall, false);
        adapter = new MallAdapter(this, footView);
        xrv_mall.setAdapter(adapter);
    }

    @Override
    public boolean busRegister() {
        return true;
    }

    @Override
    public void setListeners() {
        // Only pull-to-refresh is used. A refresh reloads just the item list, not the balance, the
        // notice or the shower info.
        xrv_mall.setLoadingMoreEnabled(false);
        xrv_mall.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            // Loading more is disabled above; if this callback still fires, it only stops the
            // indicator.
            @Override
            public void onLoadMore() {
                xrv_mall.refreshComplete();
            }
        });

        // The shower star list button exists only for logged-in users. It hides while the list
        // scrolls and comes back once scrolling is idle.
        if(NetworkApi.getInstance().isLogin()) {
            iv_shower_star_list.setVisibility(View.VISIBLE);
            xrv_mall.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    iv_shower_star_list.setVisibility(newState == RecyclerView.SCROLL_STATE_IDLE ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            iv_shower_star_list.setVisibility(View.GONE);
        }

        addDisposable(RxView.clicks(tv_star).throttleFirst(1, TimeUnit.SECONDS).subscribe(unit -> {

        }));

        // throttleFirst drops further taps for one second after an accepted tap. The award page
        // opens only after showShower has handed shower info to the adapter.
        addDisposable(RxView.clicks(iv_shower_star_list).throttleFirst(1, TimeUnit.SECONDS).subscribe(unit -> {
            ShowerInfo info = adapter.getShowerInfo();
            if(info != null) {
                MyAwardActivity.launch(this);
            }
        }));
    }

    /**
     * Views are used right after super.onCreate, so they must already be bound when it returns. A
     * cached balance from GrowingStarHelper is shown at once and is later replaced by the result
     * of loadGillyStar.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle("考拉成长星商城");

        GillyStarRsp localGillyStar = GrowingStarHelper.get(getApplicationContext());
        if (localGillyStar != null) {
            tv_star.setVisibility(View.VISIBLE);
            tv_star.setText(localGillyStar.getStar_num());
        } else {
            tv_star.setVisibility(View.GONE);
        }

        // The four loads run concurrently and their callbacks may arrive in any order. The list
        // draws its header from whatever shower info the adapter holds at that moment.
        loadData();
        loadGillyStar();
        showShower();
        loadMallNotice();
    }

    public MallActivity() {
    }

    /**
     * Created on the first shower and reused for later ones.
     */
    public ShowerDialog showerDialog;
    /**
     * Handle of the running countdown ticker, kept so that a new countdown can cancel the old one.
     */
    public Disposable countDownDisposable;

    /**
     * Shown instead of the shower dialog when no stars are left to earn today.
     */
    private void showShowExceeded() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("当日获取已达上限")
                .setPositiveButton("确认", null)
                .show();
    }

    /**
     * True only between onResume and onPause; startShower does nothing while it is false.
     */
    public boolean resumed = false;

    /**
     * Runs a shower for a given rain time at most once per user. The time is stored under a
     * per-user preference key before the remaining-star request is sent, so a later call with the
     * same time returns early, even if that request failed. Nothing happens unless the activity is
     * resumed and the user is logged in.
     */
    private void startShower(String default_rain_time) {
        if(!resumed) return;

        if(!NetworkApi.getInstance().isLogin()) return;

        String lastShowerTime = SharedPreferencesHelper.getString(getApplicationContext(), "lastShowerTime_" + NetworkApi.getInstance().getUserID(), "");
        if (lastShowerTime.equals(default_rain_time)) return;

        SharedPreferencesHelper.saveString(getApplicationContext(), "lastShowerTime_" + NetworkApi.getInstance().getUserID(), default_rain_time);

        addDisposable(NetworkApi.getInstance().getShowerRemain()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    ShowerRemain showerRemain = rsp;

                    int today_remain_star_num = showerRemain.getData().getToday_remain_star_num();
                    // With stars left today the dialog is shown; with zero or fewer, an alert says
                    // the daily limit has been reached.
                    if (today_remain_star_num > 0) {
                        if(showerDialog == null) {
                            showerDialog = new ShowerDialog(this);
                        }
                        showerDialog.show();
                    } else {
                        showShowExceeded();
                    }

                }, throwable -> {
                    LogUtil.e(TAG, throwable);
                }));
    }

    /**
     * Counts timesec seconds down on the main thread, one tick per second, with the first tick at
     * once. With timesec 5, take(6) emits ticks 0 to 5 and the adapter shows 5, 4, down to 0. Tick
     * 5 starts the shower and refetches shower info, which may start the next countdown.
     */
    private void startShowerCountDown(int timesec, String default_rain_time) {
        // 每第n秒
        int n = timesec + 1;
        // Math.max keeps the take count at one or more. showShower only passes a non-negative
        // value, so with 0 the single tick fires the shower at once.
        int maxSec = Math.max(1, n);

        // Any earlier ticker is disposed first, so it stops writing to the header.
        stopShowerCountDown();
        countDownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .take(maxSec)
                .subscribe(integer -> {
                    adapter.showerCountDown((int) (timesec - integer));

                    if(integer == timesec) {
                        // 开启淋浴仪式
                        startShower(default_rain_time);
                        // 刷新淋浴列表
                        showShower();
                    }
                }, throwable -> {
                    // ignore
                });

        addDisposable(countDownDisposable);
    }

    /**
     * Disposes the current ticker if it is still running and clears the handle.
     */
    private void stopShowerCountDown() {
        if(countDownDisposable != null) {
            if(!countDownDisposable.isDisposed()) {
                countDownDisposable.dispose();
                countDownDisposable = null;
            }
        }
    }

    /**
     * Shows the balance carried by a GrowingStarEvent. A null response shows zero but, unlike
     * loadGillyStar, leaves the visibility unchanged.
     */
    private void updateGrowingStar(GillyStarRsp gillyStarRsp) {
        if(gillyStarRsp == null) {
            tv_star.setText(String.valueOf(0));
            return;
        }

        String star_num = gillyStarRsp.getStar_num();
        tv_star.setText(star_num);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Fetches shower info, hands it to the adapter and redraws the whole list, because the header
     * row appears or disappears with isShowerValid. When the activity is enabled, an ongoing rain
     * triggers startShower for its time, and a non-negative wait restarts the countdown to the
     * next rain.
     */
    public void showShower() {
        addDisposable(NetworkApi.getInstance().getShowerInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(showerInfo -> {
                    adapter.setShowerInfo(showerInfo);
                    adapter.notifyDataSetChanged();

                    if (showerInfo.getData().isActivity_enable()) {
                        if (showerInfo.getData().isCurrent_raining()) {
                            startShower(showerInfo.getData().getCurrent_rain_time());
                        }

                        if (showerInfo.getData().getNext_rain_left_seconds() >= 0) {
                            startShowerCountDown(showerInfo.getData().getNext_rain_left_seconds(), showerInfo.getData().getNext_rain_time());
                        }
                    }
                }, throwable -> {
                    LogUtil.e(TAG, "getShowerInfo() ", throwable);
                }));
    }

    /**
     * Updates only the balance text, using the posted response.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(GrowingStarEvent growingStarEvent) {
        updateGrowingStar(growingStarEvent.rsp);
    }

    /**
     * After a shower is shared, the balance is fetched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ShowerSharedEvent showerSharedEvent) {
        loadGillyStar();
    }

    /**
     * When the finished exchange asks for the order list, the mall closes and the order page
     * opens; otherwise this handler does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ExcangeFinishEvent excangeFinishEvent) {
        if(excangeFinishEvent.showOrder) {
            finish();
            MyOrderV2Activity.launch(this);
        }
    }
}
