/*
 * Screen listing the child's ongoing courses, with an empty state and a purchase button whose text
 * depends on whether any course is shown. onCreate requests the courses only when a child is set
 * and passes the result to updateClass on the main thread. Both the purchase button and the course
 * rows post a PurchaseEvent, and this activity finishes itself when it receives any PurchaseEvent.
 */
package com.fenratia.gkid.ui.me.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.Course;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.home.PurchaseEvent;
import com.fenratia.gkid.widget.EmptyView;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCourseActivity extends BaseActivity {
    private static final String TAG = "MyCourseActivity";

    private TextView tv_purchase_now;
    private EmptyView ev_empty;

    private RecyclerView rv_course;
    private List<Course> courses = new ArrayList<>();
    private MyCourseAdapter adapter;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, MyCourseActivity.class));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(getString(R.string.title_my_course2));

        // Without a child no request is made, so neither the list nor the empty view is updated.
        if(App.getInstance().getChild() == null) return;

        addDisposable(NetworkApi.getInstance()
                .getOngoingCourses()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateClass, Throwable::printStackTrace));
    }

    @Override
    public final void findViews() {
        super.findViews();
        tv_purchase_now = findViewById(R.id.tv_purchase_now);
        ev_empty = findViewById(R.id.ev_empty);
        // The empty-state image and texts are set once here; updateClass only shows or hides the
        // empty view.
        ev_empty.init(R.mipmap.img_nocourse, "没有课时", "您可以登录已购课账号或购买GKid英语课", null);

        rv_course = findViewById(R.id.rv_course);
        rv_course.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rv_course.setItemAnimator(new DefaultItemAnimator());
        // The adapter keeps this same list object and refills it in place on each update.
        adapter = new MyCourseAdapter(courses);
        rv_course.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_course;
    }

    @Override
    public final void setListeners() {
        super.setListeners();
        addDisposable(RxView.clicks(tv_purchase_now)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(v -> EventBus.getDefault().post(new PurchaseEvent(false))));
    }

    private void updateClass(List<Course> courses) {

        // Only this field is reassigned; the adapter still holds the list it was built with, which
        // updateCourses refills.
        this.courses = courses;

        // The empty check sees the adapter's item count after it filters the list by course type.
        adapter.updateCourses(courses);
        if (adapter.getItemCount() == 0) {
            tv_purchase_now.setText(R.string.text_buy_course);
            ev_empty.show();
            rv_course.setVisibility(View.GONE);
        } else {
            tv_purchase_now.setText(R.string.text_course_one_more);
            ev_empty.hide();
            rv_course.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(PurchaseEvent event) {
        finish();
    }

    @Override
    public final boolean busRegister() {
        return true;
    }
}
