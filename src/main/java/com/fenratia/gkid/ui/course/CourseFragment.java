/*
 * Shows the selected child's course cards in a pull-to-refresh list, fetched 40 at a time, and
 * switches between the card list, an empty state and a login prompt. loadData fetches a page from
 * the network and, on the main thread, feeds the adapter and calls switchDisplay. It runs when the
 * view is created, on refresh and load-more, on a PayEvent, and on resume if the login state
 * changed while paused. Card taps go through onItemClick, which picks a screen by card type.
 * Progress events from lesson screens update rows in place through the adapter instead of
 * reloading.
 */
package com.fenratia.gkid.ui.course;

import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.Card;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.ui.base.BaseFragment;
import com.fenratia.gkid.ui.base.WebActivity;
import com.fenratia.gkid.ui.home.AmyActivity;
import com.fenratia.gkid.ui.home.PayEvent;
import com.fenratia.gkid.ui.home.PurchaseEvent;
import com.fenratia.gkid.ui.login.LoginSelectActivity;
import com.fenratia.gkid.ui.me.teacher.MyTeacherActivity;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.LogManager;
import com.jakewharton.rxbinding3.view.RxView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseFragment extends BaseFragment implements CourseAdapter.OnItemClickListener {

    public static final String TAG = "CourseFragment";
    /**
     * Cards per request; the server offset is page * pageSize, so page 2 asks for 40 cards
     * starting at 80.
     */
    private static final int pageSize = 40;
    /**
     * Index of the last page that returned cards; load-more asks for pageIndex + 1, so a page that
     * comes back empty leaves it unchanged and the next load-more asks for the same page again.
     */
    private int pageIndex = 0;

    private ImageView iv_table;

    private ConstraintLayout cl_empty;
    private TextView tv_pay_now_empty;

    private ConstraintLayout cl_login;
    private TextView tv_login;
    private TextView tv_pay_now_login;

    private XRecyclerView xrv_card;
    private CourseAdapter courseAdapter;

    /**
     * Whether no child was selected at the last pause; onResume compares it with the current state
     * to decide on a reload.
     */
    private boolean loginFlag;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course;
    }

    @Override
    public final boolean busRegister() {
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts from page 0; with no selected child this only switches to the login prompt.
        loadData(0);
    }


    @Override
    public final void findViews(View view) {
        super.findViews(view);

        actionBar.setTitle(R.string.title_my_course);

        iv_table = view.findViewById(R.id.iv_table);

        cl_empty = view.findViewById(R.id.cl_empty);
        tv_pay_now_empty = view.findViewById(R.id.tv_pay_now_empty);

        cl_login = view.findViewById(R.id.cl_login);
        tv_login = view.findViewById(R.id.tv_login);
        tv_pay_now_login = view.findViewById(R.id.tv_pay_now_login);

        xrv_card = view.findViewById(R.id.xrv_card);

        xrv_card.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        xrv_card.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        xrv_card.setRefreshProgressStyle(22);
        xrv_card.setLoadingMoreProgressStyle(22);

    }

    @Override
    public final void setListeners() {
        super.setListeners();

        xrv_card.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadData(0);
            }

            @Override
            public void onLoadMore() {
                loadData(pageIndex + 1);
            }
        });

        courseAdapter = new CourseAdapter();
        courseAdapter.setOnItemClickListener(this);
        xrv_card.setAdapter(courseAdapter);

        // throttleFirst passes the first click and drops any others within one second, so a double
        // tap opens one screen; the schedule is ignored while no login response is held.
        addDisposable(RxView.clicks(iv_table).throttleFirst(1, TimeUnit.SECONDS).subscribe(unit -> {
            if (App.getInstance().loginRsp == null) {
                return;
            }

            EventTrackHelper.getInstance().addClick(EventTrackHelper.EventId.ClassSchedule.name());
            ScheduleActivity.launch(getActivity());
        }));

        // The purchase buttons on the login prompt and on the empty state both post the same
        // PurchaseEvent and leave the rest to its subscribers.
        addDisposable(RxView.clicks(tv_pay_now_login).throttleFirst(1, TimeUnit.SECONDS).subscribe(unit -> {
            EventBus.getDefault().post(new PurchaseEvent(true));
        }));

        addDisposable(RxView.clicks(tv_pay_now_empty).throttleFirst(1, TimeUnit.SECONDS).subscribe(unit -> {
            EventBus.getDefault().post(new PurchaseEvent(true));
        }));

        addDisposable(RxView.clicks(tv_login).throttleFirst(1, TimeUnit.SECONDS).subscribe(unit -> {
            LoginSelectActivity.launch(getActivity());
            loginFlag = true;
        }));
    }

    @Override
    public void onItemClick(int position, Card card) {
        // The card's type string chooses the target screen; unknown types do nothing.
        switch (card.getType()) {
            case "course":
                // A locked lesson shows the date it becomes available instead of opening.
                if (card.isIs_locked()) {
                    showLockedDialog(card.getNotify_time());
                    return;
                }

                PrepareLessonActivity.launch(getActivity(), card.getSchedule_id());

                break;
            case "vcourse":
                EventTrackHelper.getInstance().addClick(EventTrackHelper.EventId.ClickAmyVideo.name());
                AmyActivity.launch(getActivity(), card);
                break;
            // A weekly report logs its click and then falls through to the pet case, so both open
            // the card's URL in the web screen.
            case "weekly_report":
                EventTrackHelper.getInstance().addClick(EventTrackHelper.EventId.WeekReportClick.name());
            case "pet":
                WebActivity.launch(getActivity(), card.getUrl(), null);
                break;
            case "add_monitor":
                MyTeacherActivity.launch(getActivity(), card.getMonitor_type());
                break;
            case "course_tut":
                // The pre-lesson guide of this card; the guide page it opened before stays on the
                // home tab's guide entry.
                GuideLessonActivity.launch(getActivity(), card.getId(), card.getTitle());
                break;
            default:
                break;
        }
    }

    /**
     * time is read as epoch milliseconds and shown as a year-month-day date in the China locale;
     * tapping anywhere on the dialog's content closes it.
     */
    private void showLockedDialog(long time) {
        View view = LinearLayout.inflate(getActivity(), R.layout.layout_course_locked, null);
        TextView tv_time = view.findViewById(R.id.tv_time);
        tv_time.setText(new SimpleDateFormat("yyyy年 MM月 dd日", Locale.CHINA).format(new Date(time)));

        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(view);
        view.setOnClickListener(view1 -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Records whether no child is selected as the screen leaves, for example true when paused
        // on the login prompt.
        loginFlag = App.getInstance().getChild() == null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads page 0 only when the state flipped while paused: paused logged out (true) and
        // back logged in (false) fetches the list, while an unchanged state keeps the current
        // list.
        boolean loginNow = App.getInstance().getChild() == null;
        if (loginFlag != loginNow) {
            loginFlag = loginNow;
            LogManager.i(TAG, "Refresh Course");
            loadData(0);
        }
    }

    /**
     * Fetches the given page for the selected child and updates the views on the main thread.
     */
    private void loadData(final int page) {
        Log.d(TAG, "loadData() called with: pageIndex = [" + page + "]");

        LoginRsp.ChildBean child = App.getInstance().getChild();
        // Without a child there is nothing to request, so the login prompt is shown and no call is
        // made.
        if (child == null) {
            switchDisplay(DisplayModel.NO_LOGIN);
            return;
        }

        addDisposable(NetworkApi.getInstance().getCard(child.getId(),
                page * pageSize, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cardList -> {
                    // A non-empty page becomes the current page, and the adapter receives the
                    // cards together with whether this is page 0.
                    if (cardList.size() > 0) {
                        pageIndex = page;
                        courseAdapter.updateData(cardList, page == 0);
                        switchDisplay(DisplayModel.HAVE_DATA);
                    } else if (page == 0) {
                        switchDisplay(DisplayModel.NO_DATA);
                    }
                    // Stops the refresh or load-more indicator on success and on failure alike; a
                    // failed request leaves the display unchanged.
                    xrv_card.refreshComplete();
                }, throwable -> {
                    throwable.printStackTrace();
                    xrv_card.refreshComplete();
                }));
    }

    /**
     * Selects which of the three mutually exclusive areas switchDisplay shows.
     */
    enum DisplayModel {
        NO_DATA,
        HAVE_DATA,
        NO_LOGIN
    }

    /**
     * Makes exactly one of the empty view, the login prompt and the card list visible and hides
     * the other two.
     */
    private void switchDisplay(DisplayModel model) {
        switch (model) {
            case NO_DATA:
                cl_empty.setVisibility(View.VISIBLE);
                cl_login.setVisibility(View.GONE);
                xrv_card.setVisibility(View.GONE);
                break;

            case HAVE_DATA:
                cl_empty.setVisibility(View.GONE);
                cl_login.setVisibility(View.GONE);
                xrv_card.setVisibility(View.VISIBLE);
                break;

            case NO_LOGIN:
                cl_empty.setVisibility(View.GONE);
                cl_login.setVisibility(View.VISIBLE);
                xrv_card.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * A completed payment can add courses, so the list reloads from page 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(PayEvent event) {
        loadData(0);
    }

    /**
     * The three progress handlers patch rows through updateStatus and redraw every row with
     * notifyDataSetChanged, with no network call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(CourseRateEvent event) {
        LogManager.i(TAG, "CourseRateEvent() " + event.rate);
        courseAdapter.updateStatus(event);
        courseAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(CoursePunchEvent event) {
        LogManager.i(TAG, "CoursePunchEvent() " + event.is_punched);
        courseAdapter.updateStatus(event);
        courseAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(CourseHomeworkEvent event) {
        LogManager.i(TAG, "CourseHomeworkEvent() " + event.done);
        courseAdapter.updateStatus(event);
        courseAdapter.notifyDataSetChanged();
    }
}
