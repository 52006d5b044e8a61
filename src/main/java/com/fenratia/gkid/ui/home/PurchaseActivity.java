/*
 * Shows a course page inside the web container and adds a purchase panel whose button state comes
 * from the server. The course type and course bean arrive through the launch intent or the saved
 * state, and the page finishes if either is missing. A signed-out user's button opens the login
 * chooser. A signed-in user's page requests the trial or formal course list, and
 * PurchaseRspConsumer fills the panel from the reply. Each LoginEvent re-requests the list, and a
 * RESULT_OK answer to REQ_CODE_PAY closes the page.
 */
package com.fenratia.gkid.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.CourseListRsp;
import com.fenratia.gkid.network.gkid.SmartCourseReq;
import com.fenratia.gkid.network.gkid.SmartCourseRsp;
import com.fenratia.gkid.ui.base.WebActivity;
import com.fenratia.gkid.ui.login.LoginEvent;
import com.fenratia.gkid.ui.login.LoginSelectActivity;
import com.fenratia.gkid.utils.LogManager;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 购买课程页
 */
public class PurchaseActivity extends WebActivity {
    private static final String TAG = "PurchaseActivity";
    /**
     * Package-private so PurchaseRspConsumer can fill these views from the server reply.
     */
    TextView tv_description;
    TextView tv_purchase_now;
    /**
     * Only COURSE_TYPE_TRIAL is tested for, so any other courseType, this one included, takes the
     * formal course request.
     */
    public static final String COURSE_TYPE_READING = "reading";
    public static final String COURSE_TYPE_TRIAL = "trial-reading";
    /**
     * Request code for a pay result; onActivityResult finishes the page only when it comes back
     * with RESULT_OK.
     */
    public static final int REQ_CODE_PAY = 1;
    /**
     * Read by PurchaseRspConsumer when the purchase button is tapped, and handed to
     * PackageDialogFragment.
     */
    CourseListRsp.AvailableCourseBean courseBean;

    private String courseType;

    /**
     * Starts the page with the URL and optional title for the web container, plus the course
     * extras that initData reads back; courseBean travels as a Serializable extra.
     */
    public static void launch(Activity activity, String url, @Nullable String title, String courseType, CourseListRsp.AvailableCourseBean bean) {
        Intent intent = new Intent(activity, PurchaseActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("courseType", courseType);
        intent.putExtra("courseBean", bean);
        activity.startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving both values lets a recreated page restore them in initData instead of depending
        // on the intent.
        outState.putString("courseType", courseType);
        outState.putSerializable("courseBean", courseBean);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Saved state takes priority over the launch intent, so a restored page uses the values
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            courseType = savedInstanceState.getString("courseType");
            courseBean = (CourseListRsp.AvailableCourseBean) savedInstanceState.getSerializable("courseBean");
        } else if (getIntent() != null) {
            courseType = getIntent().getStringExtra("courseType");
            courseBean = (CourseListRsp.AvailableCourseBean) getIntent().getSerializableExtra("courseBean");
        }

        // An empty or null type, or a missing bean, finishes the page, since the request choice
        // needs the type and the purchase dialog needs the bean.
        if (TextUtils.isEmpty(courseType)) {
            LogManager.e(TAG, "initData: courseType is empty!");
            finish();
        }

        if (courseBean == null) {
            LogManager.e(TAG, "initData: courseBean == null!");
            finish();
        }
    }

    @Override
    public final void findViews() {
        super.findViews();
        // The purchase panel is inflated on its own and appended through addViewToContent to the
        // content the superclass builds.
        View view = LinearLayout.inflate(getApplicationContext(), R.layout.layout_purchase, null);
        tv_description = view.findViewById(R.id.tv_description);
        tv_purchase_now = view.findViewById(R.id.tv_purchase_now);
        // 先禁用按钮，等网络请求回来，根据数据设置状态
        tv_purchase_now.setEnabled(false);
        addViewToContent(view);
    }

    @Override
    public final void setListeners() {
        super.setListeners();
        // Signed out: the button is enabled at once and leads to LoginSelectActivity, and the
        // return skips loadData; the list is requested later, when a LoginEvent reaches Event.
        if (!App.getInstance().isLogin()) {
            tv_purchase_now.setEnabled(true);

            PurchaseActivity activity = this;
            // throttleFirst drops further taps within one second of the first, so a double tap
            // opens only one login page.
            addDisposable(RxView.clicks(tv_purchase_now)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(unit -> {
                        // 用户未登录，跳转到登录/注册页面
                        LoginSelectActivity.launch(activity);
                    }));
            return;
        }

        // 用户已登录，去请求可购买的包列表，如果不满足购买条件，则禁用购买按钮，提示用户条件不满足
        loadData(courseType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQ_CODE_PAY == requestCode && RESULT_OK == resultCode) {
            // 支付成功,finish当前页面
            finish();
        }
    }

    private void loadData(String courseType) {
        Observable<SmartCourseRsp> observable;

        // Trial and formal courses use different endpoints with different SmartCourseReq
        // arguments; both return SmartCourseRsp, so one consumer handles either.
        if (isTrialCourse(courseType)) {
            // 体验课
            observable = NetworkApi.getInstance().getSmartTrialCourseList(new SmartCourseReq(0, 0, 0));
        } else {
            // 正式课程
            observable = NetworkApi.getInstance().getSmartCourseList(new SmartCourseReq(1, 0, 1));
        }


        // Results move to the main thread because PurchaseRspConsumer writes to views; a failure
        // only shows its message in a toast and leaves the button disabled as findViews set it.
        addDisposable(observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PurchaseRspConsumer(this), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(getApplicationContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    private boolean isTrialCourse(String courseType) {
        // Comparing from the constant makes a null courseType simply count as not trial.
        return COURSE_TYPE_TRIAL.equals(courseType);
    }

    /**
     * Runs on the main thread for every LoginEvent, whatever its isLogin or isBinding flags, and
     * re-requests the list for the current courseType.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(LoginEvent event) {
        loadData(courseType);
    }

    @Override
    public final boolean busRegister() {
        return true;
    }
}
