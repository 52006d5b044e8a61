/*
 * Shows the current child's growing-star balance and lifetime total, with links to a web page, the
 * star history list and the mall. On create it first paints the value cached by GrowingStarHelper,
 * then requests fresh data through GrowingStarHelper.saveAndSync; with no child it shows zeros
 * instead. Updates also arrive as GrowingStarEvent over EventBus, which busRegister opts into, and
 * every path ends in updateUI. Each clickable view is wired through RxView with a one-second
 * throttleFirst, and each subscription is handed to addDisposable.
 */
package com.fenratia.gkid.ui.me.gilly;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenratia.gkid.BuildConfig;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.GillyStarRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.me.mall.MallActivity;
import com.fenratia.gkid.utils.Constant;
import com.fenratia.gkid.utils.Dialogs;
import com.fenratia.gkid.utils.GrowingStarEvent;
import com.fenratia.gkid.utils.GrowingStarHelper;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.SourceFrom;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 成长星
public class GrowingStarActivity extends BaseActivity {
    private static final String TAG = "GrowingStarActivity";
    /**
     * Shown for both counts when there is no data.
     */
    public static final int ZERO = 0;

    private ImageView iv_back;
    private TextView tv_title, tv_info, tv_detail;
    private TextView tv_total;
    private TextView tv_all;
    private TextView tv_mall;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, GrowingStarActivity.class));
    }

    @Override
    public void findViews() {
        super.findViews();
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_info = findViewById(R.id.tv_info);
        tv_detail = findViewById(R.id.tv_detail);
        tv_total = findViewById(R.id.tv_total);
        tv_all = findViewById(R.id.tv_all);
        tv_mall = findViewById(R.id.tv_mall);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_growing_star;
    }

    /**
     * throttleFirst keeps only the first click in each one-second window, so a quick double tap
     * cannot open two screens or finish twice.
     */
    @Override
    public void setListeners() {
        addDisposable(RxView.clicks(iv_back).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Unit>() {
            @Override
            public void accept(Unit v) throws Exception {
               GrowingStarActivity.this.finish();
            }
        }));

        addDisposable(RxView.clicks(tv_info).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Unit>() {
            @Override
            public void accept(Unit v) throws Exception {
                Constant.Misc.openURL(GrowingStarActivity.this, "用户协议", BuildConfig.H5_WEB_PAGE_PRIVACY_POLICY);
            }
        }));

        addDisposable(RxView.clicks(tv_detail).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Unit>() {
            @Override
            public void accept(Unit v) throws Exception {
                GrowingStarListActivity.launch(GrowingStarActivity.this);
            }
        }));

        // The mall needs a logged-in user: without one, a login guide dialog is shown with ME_TAB
        // as the source, and the mall is not opened.
        addDisposable(RxView.clicks(tv_mall).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Unit>() {
            @Override
            public void accept(Unit v) throws Exception {
                if (NetworkApi.getInstance().getUser() == null) {
                    Dialogs.showLoginGuideDialog(GrowingStarActivity.this, getSupportFragmentManager(), SourceFrom.ME_TAB);
                    return;
                }

                MallActivity.launch(GrowingStarActivity.this);
            }
        }));
    }

    @Override
    public boolean busRegister() {
        return true;
    }

    /**
     * Relies on tv_title having been assigned in findViews before this is called.
     */
    @Override
    public void setToolbarTitle(String title) {
        tv_title.setText(title);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cached value is shown before the request starts, so the screen is not blank while
        // loading.
        setToolbarTitle("成长星");
        updateUI(GrowingStarHelper.get(getApplicationContext()));
        loadGillyStar();
    }

    private void loadGillyStar() {
        // Without a child there is nothing to fetch, so both counts are reset to zero, replacing
        // the cached value that onCreate just showed.
        if(NetworkApi.getInstance().getChild() == null) {
            updateUI(null);
            return;
        }

        addDisposable(
                GrowingStarHelper.saveAndSync(getApplicationContext(), NetworkApi.getInstance().getGillyStar())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GillyStarRsp>() {
                    @Override
                    public void accept(GillyStarRsp gillyStarRsp) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    // On failure the error is logged and the cached value is shown again.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // error handle
                        LogUtil.e(TAG, "getGillyStar() ", throwable);

                        updateUI(GrowingStarHelper.get(getApplicationContext()));
                    }
                })
        );
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the views can be set directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(GrowingStarEvent e) {
        updateUI(e.rsp);
    }

    /**
     * A null rsp shows 0 for both counts; otherwise tv_total gets the remaining stars and tv_all
     * the accumulated total. For example, star_num "12" and star_num_accumulate "30" show "12" and
     * "累计获得：30". Both values are set as strings, without parsing.
     */
    private void updateUI(GillyStarRsp rsp) {
        if (rsp == null) {
            tv_total.setText(ZERO + "");
            tv_all.setText("累计获得：" + ZERO);
        } else {
            String star_num_accumulate = rsp.getStar_num_accumulate();
            String star_num_remain = rsp.getStar_num();
            tv_total.setText(star_num_remain);
            tv_all.setText("累计获得：" + star_num_accumulate);
        }
    }
}
