/*
 * Shows a child's reward summary: ticket count, today's lesson status, growing-star count, and a
 * list of punch cards. Each call to loadPunch fires three independent loads, for punch cards, the
 * summary and the star count, and each updates its own views on the main thread. The same reload
 * runs on create and whenever a punch event arrives on the event bus, while star updates can also
 * arrive directly as events. The adapter and views must already be bound by findViews before
 * loadPunch runs.
 */
package com.fenratia.gkid.ui.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.GillySummaryRsp;
import com.fenratia.gkid.network.gkid.PunchResultsRsp;
import com.fenratia.gkid.network.user.GillyStarRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.base.WebActivity;
import com.fenratia.gkid.ui.me.gilly.GrowingStarActivity;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.GrowingStarEvent;
import com.fenratia.gkid.utils.GrowingStarHelper;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.StatusBarUtil;
import com.fenratia.gkid.widget.SpacesItemDecoration;
import com.google.gson.Gson;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GillyChangeClothActivity extends BaseActivity {
    private static final String TAG = "GillyChangeClothActivity";
    public static final int DEFAULT_INDEX = 0;
    private ImageView iv_go_gilly;
    private ImageView iv_go_mall;
    private ImageView iv_close;
    private RecyclerView rv_punch;
    private PunchAdapter adapter;
    private TextView tv_ticket;
    private TextView tv_status;
    private TextView tv_star;

    /**
     * A null context is ignored, so callers can pass one that may be gone.
     */
    public static void launch(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, GillyChangeClothActivity.class));
    }

    /**
     * Without a child the star count shows zero right away. Otherwise the star response is saved
     * and synced; on failure the count falls back to whatever GrowingStarHelper last stored, which
     * may be null and then also shows zero.
     */
    private void loadGillyStar() {
        if (NetworkApi.getInstance().getChild() == null) {
            updateGrowingStar(null);
        } else {
            // The success branch does nothing here; the star label changes there only through a
            // GrowingStarEvent or the error fallback.
            addDisposable(GrowingStarHelper.saveAndSync(this, NetworkApi.getInstance().getGillyStar())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(rsp -> {

                    }, e -> {
                        LogUtil.e(TAG, "getGillyStar() ", e);
                        GillyStarRsp rsp = GrowingStarHelper.get(GillyChangeClothActivity.this);
                        updateGrowingStar(rsp);
                    }));
        }
    }

    /**
     * Must run on the main thread, as it writes to views; loadPunch observes the summary on the
     * main thread for that reason.
     */
    private void reloadUI(GillySummaryRsp rsp) {
        tv_ticket.setText(new StringBuilder("× ").append(rsp.getGilly_ticket()).toString());
        LogUtil.d(TAG, rsp.getToday_done());
        // today_done is matched case-insensitively against three known states. Any other value,
        // for example "undone", falls through to the bold two-color "new lesson not studied" text.
        if (rsp.getToday_done().equalsIgnoreCase("weekend")) {
            tv_status.setText("周末愉快~");
        } else if (rsp.getToday_done().equalsIgnoreCase("no_schedule")) {
            tv_status.setText("没有课时了");
        } else if (rsp.getToday_done().equalsIgnoreCase("done")) {
            tv_status.setText("今日课程已完成!");
        } else {
            tv_status.setText(Html.fromHtml("<b><font size=\"22\" color=\"black\">新课程还</font><font size=\"22\" color=\"#f7aa24\">未学习</font></b>"));
        }
        // Tapping the status text closes the screen in every state.
        tv_status.setOnClickListener(view -> finish());
    }

    private void updateGrowingStar(@Nullable GillyStarRsp rsp) {
        if (rsp == null) {
            tv_star.setText("x 0");
        } else {
            String star = rsp.getStar_num();
            tv_star.setText("x " + star);
        }
    }

    /**
     * A full punch update reloads all data, lets the adapter show the punch result, and records a
     * Punch tracking event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(CourseAllPunchUpdateEvent event) {
        loadPunch();
        adapter.checkAndShowPunchResult();
        addClick(EventTrackHelper.EventId.Punch.name());
    }

    @Override
    public void setLightStatusBar() {
        StatusBarUtil.from(this)
                .setTransparentStatusbar(true)
                .setTransparentNavigationbar(true)
                .process();
    }

    /**
     * throttleFirst keeps only the first tap in each one-second window, so a quick double tap
     * opens GrowingStarActivity once.
     */
    @Override
    public void setListeners() {
        addDisposable(RxView.clicks(tv_star).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> {
            startActivity(new Intent(GillyChangeClothActivity.this, GrowingStarActivity.class));
        }));
        addDisposable(RxView.clicks(iv_close).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> {
            finish();
        }));

        // The screen finishes before the mall page opens, so going back from the mall skips this
        // screen.
        iv_go_mall.setOnClickListener(view -> {
            finish();
            addClick(EventTrackHelper.EventId.MallEntry.name());
            WebActivity.launch(view.getContext(), NetworkApi.MALL_URL, null);
        });
        iv_go_gilly.setOnClickListener(view -> {
            WebActivity.launch(view.getContext(), NetworkApi.CHANGE_CLOTH_URL, "Gilly换装");
        });
    }

    @Override
    public boolean busRegister() {
        return true;
    }

    @Override
    public void findViews() {
        super.findViews();
        tv_ticket = findViewById(R.id.tv_ticket);
        tv_status = findViewById(R.id.tv_status);
        iv_go_gilly = findViewById(R.id.iv_go_gilly);
        iv_go_mall = findViewById(R.id.iv_go_mall);
        iv_close = findViewById(R.id.iv_close);
        tv_star = findViewById(R.id.tv_star);
        rv_punch = findViewById(R.id.rv_punch);
        rv_punch.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Items are spaced 20dp apart, converted to pixels for the current screen density.
        rv_punch.addItemDecoration(new SpacesItemDecoration(DisplayUtil.dp2px(getApplicationContext(), 20), 0, 1));
        rv_punch.setItemAnimator(new DefaultItemAnimator());
        adapter = new PunchAdapter();
        rv_punch.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * The first load runs once super.onCreate returns, because loadPunch uses the adapter and
     * views bound in findViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPunch();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(CoursePunchEvent event) {
        loadPunch();
    }

    /**
     * Failures of the punch and summary requests leave the current views as they are. A response
     * that is not a success shows its message in a toast; a success with no data changes nothing.
     */
    public void loadPunch() {
        addDisposable(NetworkApi.getInstance().punchResults().observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    if (rsp.isSuccess()) {
                        PunchResultsRsp.DataBean data = rsp.getData();
                        if (data != null) {
                            List<PunchResultsRsp.DataBean.CardsBean> cards = data.getCards();
                            adapter.addData(cards);
                        }
                    } else {
                        Toast.makeText(this, rsp.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {

                }));
        // The summary is logged as JSON before the labels are refreshed from it.
        addDisposable(NetworkApi.getInstance().getGillySummary().observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    LogUtil.d("GillyChangeClothActivity", new Gson().toJson(rsp));
                    reloadUI(rsp);
                }, throwable -> {

                }));
        loadGillyStar();
    }

    /**
     * Star counts pushed by other screens update the label without a network call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(GrowingStarEvent event) {
        updateGrowingStar(event.rsp);
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_gilly_change_cloth;
    }
}
