/*
 * Displays the success screen after an exchange. It offers two one-second-throttled buttons whose
 * clicks go to the shared OrderClickHandler and FinishClickHandler instances. It is started with
 * no extras through launch. Like ExchangeActivity, it registers on the event bus and finishes when
 * an ExcangeFinishEvent is posted, so a single event can close both screens.
 */
package com.fenratia.gkid.ui.me.mall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import shared.app.core.ui.me.mall.FinishClickHandler;
import shared.app.core.ui.me.mall.OrderClickHandler;

import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.jakewharton.rxbinding3.view.RxView;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExchangeResultActivity extends BaseActivity {
    public static final String TAG = ExchangeActivity.class.getSimpleName();
    private TextView tv_go_order; //查看订单
    private TextView tv_finish;   //返回首页

    public static void launch(Context context) {
        Intent starter = new Intent(context, ExchangeResultActivity.class);
        context.startActivity(starter);
    }

    @Override
    public boolean busRegister() {
        // Needed so the ExcangeFinishEvent subscriber below receives events.
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_exchange_result;
    }


    @Override
    public void findViews() {
        super.findViews();
        tv_go_order = findViewById(R.id.tv_go_order);
        tv_finish = findViewById(R.id.tv_finish);
    }

    @Override
    public void setListeners() {
        //查看订单
        addDisposable(RxView.clicks(tv_go_order)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(OrderClickHandler.INSTANCE));
        //返回首页
        addDisposable(RxView.clicks(tv_finish)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(FinishClickHandler.INSTANCE));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("支付成功");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ExcangeFinishEvent event) {
        finish();
    }
}
