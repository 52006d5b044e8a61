/*
 * Shows a web page with a diamond-reward overlay whose text and buttons depend on whether the
 * diamond was already given. If it was not, tapping close or the get button waits one second,
 * posts a get-diamond OpDialogEvent on the event bus, and finishes. If it was, either tap simply
 * finishes.
 */
package com.fenratia.gkid.ui.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.base.WebActivity;
import com.fenratia.gkid.utils.LogUtil;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class OpDiamondActivity extends WebActivity {
    private static final String TAG = "OpDiamondActivity";
    public static final int DEFAULT_INDEX = 0;
    private boolean gifted;
    public TextView getButton;
    public TextView subtitleView;
    public TextView titleView;
    public ConstraintLayout maskLayout;
    public ImageView closeView;

    /**
     * url and title go under the extra keys this activity's web base reads, next to the gifted
     * flag.
     */
    public static void launch(Context context, String url, @Nullable String title, boolean gifted) {
        LogUtil.d(TAG, "launch");
        Intent i = new Intent(context, OpDiamondActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", title);
        i.putExtra("gifted", gifted);
        context.startActivity(i);
    }

    @Override
    public void findViews() {
        super.findViews();
        getButton = findViewById(R.id.tv_get);
        titleView = findViewById(R.id.tv_dlg_title);
        subtitleView = findViewById(R.id.tv_dlg_subtitle);
        maskLayout = findViewById(R.id.cl_mask);
        closeView = findViewById(R.id.iv_dlg_close);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing flag counts as already gifted, so the activity then posts no claim event.
        gifted = getIntent().getBooleanExtra("gifted", true);
        LogUtil.d(TAG, new StringBuilder("gifted: ").append(gifted).toString());
        if (!gifted) {
            titleView.setText("您有一颗钻石待领取");
            subtitleView.setText("戴森吹风机、ipad、神仙水等你兑换！");
            getButton.setText("立即领取");

            // Close and get behave alike: each tap starts its own one-second timer, whose event is
            // posted and the screen finished on the main thread.
            Observable.merge(RxView.clicks(closeView), RxView.clicks(getButton))
                    .flatMap(click -> Observable.timer(1, TimeUnit.SECONDS)
                            .flatMap(t -> Observable.just(new OpDialogEvent(OpDialogEvent.DIALOG_ACTION_GET_DIAMOND, null))))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> {
                        EventBus.getDefault().post(o);
                        finish();
                    });
        } else {
            titleView.setText("钻石已领取");
            subtitleView.setText("戴森吹风机、ipad、神仙水等你兑换！");
            getButton.setText("去兑换 →");

            // In the gifted state neither button posts an event; both just close the screen.
            Observable.merge(RxView.clicks(closeView), RxView.clicks(getButton))
                    .subscribe(click -> finish());
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_op_diamond;
    }
}
