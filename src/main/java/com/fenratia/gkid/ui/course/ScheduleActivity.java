/*
 * Schedule screen for the current child. It loads the child's course list, splits it by course
 * type into reading and trial-reading groups, and offers each non-empty group as an item in the
 * title bar. The request shows a loading view, then shows either the list or an empty view.
 * Picking a title bar item swaps the adapter's contents and the title. Because setToolbarTitle
 * goes through title_bar, findViews must have run before onCreate sets the title.
 */
package com.fenratia.gkid.ui.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.network.user.Schedule;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.main.SwitchTabEvent;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.IterableUtil;
import com.fenratia.gkid.utils.LogManager;
import com.fenratia.gkid.widget.EmptyView;
import com.fenratia.gkid.widget.SelectableTitleBar;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ScheduleActivity extends BaseActivity {

    private static String TAG = "ScheduleTableActivity";

    private EmptyView ev_empty;
    private SelectableTitleBar title_bar;
    private ScrollView sv_loading;
    private RecyclerView rv_schedule;
    private ScheduleAdapter adapter;

    /**
     * Starts this screen from any Context; it takes no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ScheduleActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.title_schedule));
        loadData();
    }

    @Override
    public final void findViews() {
        super.findViews();
        title_bar = findViewById(R.id.title_bar);
        ev_empty = findViewById(R.id.ev_empty);
        // The empty view's action posts a SwitchTabEvent for index 0 to the default EventBus and
        // then closes this screen.
        ev_empty.init(R.mipmap.img_noschedule, "没有课程", "您可以登录已购课账号或购买GKid英语课", view -> {
            EventBus.getDefault().post(new SwitchTabEvent(0));
            finish();
        });
        sv_loading = findViewById(R.id.sv_loading);
        // Consuming every touch keeps the loading placeholder from scrolling.
        sv_loading.setOnTouchListener((view, motionEvent) -> true);
        rv_schedule = findViewById(R.id.rv_schedule);
        rv_schedule.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ScheduleAdapter();
        rv_schedule.setAdapter(adapter);
        // The decoration adds only side margins, so the gap between rows comes from the item
        // layout.
        rv_schedule.addItemDecoration(new ScheduleItemDecoration());
    }

    @Override
    public final void setListeners() {
        super.setListeners();
        title_bar.setBackListener(view -> finish());
        // Item clicks re-read the selected label and rebuild the list from the matching group.
        title_bar.setItemClickListener((radioGroup, radioButton, i, l) -> updateUI(title_bar.getSelectedItem()));
    }

    @Override
    public final void setToolbarTitle(String title) {
        title_bar.setTitle(title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The title bar gets the first chance at each key; the activity's default handling runs
        // only when the title bar reports the key as unhandled.
        if(title_bar.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadData(){
        LoginRsp.ChildBean childBean = App.getInstance().getChild();
        // With no current child, no request is made and the views stay as the layout defines them.
        if(childBean == null){
            return;
        }
        // The subscription is registered with the base activity through addDisposable. Loading is
        // shown as soon as the request is subscribed, with the list and the empty view hidden.
        addDisposable(NetworkApi
                .getInstance()
                .getSchedule(childBean.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    sv_loading.setVisibility(View.VISIBLE);
                    rv_schedule.setVisibility(View.GONE);
                    ev_empty.setVisibility(View.GONE);
                })
                .subscribe(list -> {
                    // A null or empty result shows the empty view instead of the list.
                    if(list == null || list.isEmpty()){
                        sv_loading.setVisibility(View.GONE);
                        rv_schedule.setVisibility(View.GONE);
                        ev_empty.setVisibility(View.VISIBLE);
                    }else{
                        sv_loading.setVisibility(View.GONE);
                        rv_schedule.setVisibility(View.VISIBLE);
                        ev_empty.setVisibility(View.GONE);
                    }
                    // Each group keeps only exact course_type matches, so schedules of any other
                    // type appear in neither tab.
                    reading = IterableUtil.extract(list, schedule -> schedule.getCourse_type().equals("reading"));
                    trialReading = IterableUtil.extract(list, schedule -> schedule.getCourse_type().equals("trial-reading"));
                    initTitleBarItem();
                }, e -> {
                    sv_loading.setVisibility(View.GONE);
                    rv_schedule.setVisibility(View.GONE);
                    ev_empty.setVisibility(View.VISIBLE);
                    LogManager.e(TAG, "loadData() " + e.toString());
                })
        );
    }

    /**
     * Filled by loadData and read by the title bar setup and updateUI; both stay null until the
     * first response arrives.
     */
    private List<Schedule> reading, trialReading;
    private void initTitleBarItem(){
        List<String> list = new ArrayList<>(2);
        if(reading != null && !reading.isEmpty()){
            list.add(getString(R.string.text_reading));
        }
        if(trialReading != null && !trialReading.isEmpty()){
            list.add(getString(R.string.text_trial_reading));
        }
        title_bar.setData(list);
        // The first available label is selected, with reading before trial-reading. With no
        // groups, the schedule title is used, and updateUI then clears the list provided that
        // title differs from both labels.
        updateUI(list.isEmpty() ? getString(R.string.title_schedule) : list.get(0));
    }

    private void updateUI(String item){
        // Groups are chosen by comparing the label's text, so the labels must stay equal to the
        // strings added in initTitleBarItem.
        if(item.equals(getString(R.string.text_reading))){
            adapter.setItems(reading);
        }else if(item.equals(getString(R.string.text_trial_reading))){
            adapter.setItems(trialReading);
        } else {
            adapter.setItems(new ArrayList<>());
        }
        setToolbarTitle(item);
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_schedule;
    }

    class ScheduleItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
            // Applies 17 dp, converted to pixels, to the left and right of every row, and nothing
            // above or below.
            int margin = DisplayUtil.dp2px(getApplicationContext(), 17);
            outRect.set(margin, 0, margin, 0);
        }
    }

}
