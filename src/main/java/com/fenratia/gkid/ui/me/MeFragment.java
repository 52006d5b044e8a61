/*
 * Drives the profile tab, which switches between a logged-in state (avatar, name, student number,
 * age, bind ticks) and a logged-out state (login button, red dots). Which state it shows depends
 * on whether `App.getInstance().loginRsp` is set. A child profile is fetched on resume, on avatar
 * click, on a login event and on a child-update event. It is stored in `childProfile`, and
 * `showMeInfo` prefers it over the child held in the login response. Taps on entries are
 * throttled, and every entry except the avatar, setting and login entries first passes
 * `checkToLogin`. A 401 while fetching logs out and posts `LoginEvent(false)`, which this
 * fragment's own handler turns back into the logged-out view.
 */
package com.fenratia.gkid.ui.me;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.ChildProfile;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.ui.base.BaseFragment;
import com.fenratia.gkid.ui.login.LoginEvent;
import com.fenratia.gkid.ui.login.LoginPhoneActivity;
import com.fenratia.gkid.ui.login.LoginSelectActivity;
import com.fenratia.gkid.ui.me.address.AddressListActivity;
import com.fenratia.gkid.ui.me.coupon.CouponListActivity;
import com.fenratia.gkid.ui.me.course.MyCourseActivity;
import com.fenratia.gkid.ui.me.order.MyOrderActivity;
import com.fenratia.gkid.ui.me.report.ReportActivity;
import com.fenratia.gkid.ui.me.teacher.MyTeacherActivity;
import com.fenratia.gkid.ui.user.ChildUpdateEvent;
import com.fenratia.gkid.ui.user.newest.UpdateUserInfoActivity;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.GlideUtils;
import com.jakewharton.rxbinding3.view.RxView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.HttpException;

public class MeFragment extends BaseFragment {
    public static final String TAG = "MeFragment";

    /**
     * Holds the last successful fetch only. It stays null until a fetch succeeds and is reset to
     * null on logout, so null means both "refetch on resume or avatar tap" and "fall back to the
     * login response's child".
     */
    private ChildProfile childProfile;

    ImageView avatarView;
    ImageView settingView;
    TextView loginView;
    TextView nameView;
    TextView idView;
    TextView ageView;
    TextView phoneBindView;
    TextView wechatBindView;

    LinearLayout addressLayout;
    LinearLayout classHourLayout;
    LinearLayout orderLayout;
    LinearLayout couponLayout;
    LinearLayout teacherLayout;
    LinearLayout phoneBindLayout;
    LinearLayout wechatBindLayout;
    LinearLayout reportLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    public final boolean busRegister() {
        return true;
    }

    @Override
    public final void findViews(View view) {
        super.findViews(view);
        avatarView = view.findViewById(R.id.iv_avatar);
        settingView = view.findViewById(R.id.iv_setting);
        loginView = view.findViewById(R.id.tv_login);
        nameView = view.findViewById(R.id.tv_name);
        idView = view.findViewById(R.id.tv_id);
        ageView = view.findViewById(R.id.tv_age);
        addressLayout = view.findViewById(R.id.ll_address);
        classHourLayout = view.findViewById(R.id.ll_class_hour);
        orderLayout = view.findViewById(R.id.ll_order);
        couponLayout = view.findViewById(R.id.ll_coupon);
        reportLayout = view.findViewById(R.id.ll_report);
        teacherLayout = view.findViewById(R.id.ll_teacher);
        phoneBindLayout = view.findViewById(R.id.ll_phone_bind);
        wechatBindLayout = view.findViewById(R.id.ll_wechat_bind);
        phoneBindView = view.findViewById(R.id.tv_phone_bind);
        wechatBindView = view.findViewById(R.id.tv_wechat_bind);

        // Runs here, after every view is bound, because `showMeInfo` touches all of them. On first
        // display `childProfile` is still null, so the values come from the cached login response.
        showMeInfo();
    }

    @Override
    public final void setListeners() {
        super.setListeners();
        // Each click stream uses `throttleFirst(1s)`, which keeps the first tap in a one-second
        // window and drops the rest, so a double tap opens one screen. The disposables go to
        // `addDisposable`.
        addDisposable(RxView.clicks(avatarView).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> {
            // With no profile loaded yet, a tap retries the fetch instead of opening the editor.
            if (childProfile == null) {
                getChildProfile();
            } else {
                UpdateUserInfoActivity.launchWhenLogin(getActivity(), App.getInstance().getChild());
            }
        }));
        addDisposable(RxView.clicks(settingView).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> SettingActivity.launch(getActivity())));
        addDisposable(RxView.clicks(loginView).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> LoginSelectActivity.launch(getActivity())));
        addDisposable(RxView.clicks(classHourLayout).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> {
            if (!checkToLogin()){
                return;
            }
            MyCourseActivity.launch(getActivity());
        }));
        addDisposable(RxView.clicks(orderLayout).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> {
            if (!checkToLogin()){
                return;
            }
            MyOrderActivity.launch(getActivity());
        }));
        addDisposable(RxView.clicks(couponLayout).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> {
            if (!checkToLogin()){
                return;
            }
            CouponListActivity.launch(getActivity(), 1);
        }));
        addDisposable(RxView.clicks(addressLayout).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> {
            if (!checkToLogin()){
                return;
            }
            AddressListActivity.launch(getActivity(), 0, 1);
        }));
        addDisposable(RxView.clicks(reportLayout).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> {
            if (!checkToLogin()){
                return;
            }
            ReportActivity.launch(getActivity());
        }));
        addDisposable(RxView.clicks(teacherLayout).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> {
            if (!checkToLogin()){
                return;
            }
            EventTrackHelper.getInstance().addClick(EventTrackHelper.EventId.ClassTeacher.name());
            MyTeacherActivity.launch(getActivity(), null);
        }));
        addDisposable(RxView.clicks(phoneBindLayout).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> {
            if (!checkToLogin()){
                return;
            }
            // This is reached only after `checkToLogin` passed. An empty phone opens phone
            // binding; otherwise a long toast shows the bound number.
            if (TextUtils.isEmpty(App.getInstance().loginRsp.getUser().getPhone())) {
                LoginPhoneActivity.launch(getActivity());
            } else {
                Toast.makeText(getContext(), "手机已绑定，您的账号为:\n" + App.getInstance().loginRsp.getUser().getPhone(), Toast.LENGTH_LONG).show();
            }
        }));
        addDisposable(RxView.clicks(wechatBindLayout).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> {
            if (!checkToLogin()){
                return;
            }
            // Only an account with an empty WeChat open id starts the SDK auth request. If the
            // WeChat app is not installed, a short toast is shown and no request is sent.
            if (TextUtils.isEmpty(App.getInstance().loginRsp.getUser().getWechat_open_id())) {
                if (!App.getInstance().getIwxapi().isWXAppInstalled()){
                    Toast.makeText(getContext(), "手机不支持微信绑定", Toast.LENGTH_SHORT).show();
                    return;
                }
                SendAuth.Req req=new SendAuth.Req();
                req.scope="snsapi_userinfo";
                req.state="none";
                App.getInstance().getIwxapi().sendReq(req);
            } else {
                Toast.makeText(getContext(), "微信已绑定", Toast.LENGTH_LONG).show();
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();

        // This covers the first resume after a login and also retries after a failed fetch, since
        // `childProfile` stays null until a fetch succeeds.
        if (App.getInstance().loginRsp != null && childProfile == null) {
            getChildProfile();
        }
    }

    /**
     * Returns false after opening the login chooser, so each caller simply returns.
     */
    private boolean checkToLogin(){
        if (App.getInstance().isLogin()){
            return true;
        }
        LoginSelectActivity.launch(getActivity());
        return false;
    }

    /**
     * Does nothing while logged out, because the request needs a session.
     */
    private void getChildProfile() {
        if (App.getInstance().loginRsp == null) {
            return;
        }
        // Results come back on the main thread because both handlers touch views or show toasts.
        addDisposable(NetworkApi.getInstance().getChildProfile()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ChildProfile>() {
                    @Override
                    public void accept(ChildProfile childProfile) throws Exception {
                        // Stores the profile, hands it to `updateChildProfile`, then redraws, so
                        // the displayed values switch from the login response to this profile.
                        MeFragment.this.childProfile = childProfile;
                        NetworkApi.getInstance().updateChildProfile(getContext(), childProfile);
                        showMeInfo();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only an `HttpException` found as the cause is checked for a status. Any
                        // other failure, including a non-401 status, shows the throwable's message
                        // in a toast.
                        Throwable cause = throwable.getCause();
                        if (cause != null && cause instanceof HttpException) {
                            HttpException httpException = (HttpException) cause;
                            if (httpException.code() == 401) {
                                // Logs out and posts `LoginEvent(false)`. The subscriber below
                                // then clears `childProfile` and shows the logged-out state.
                                NetworkApi.getInstance().logout();
                                EventBus.getDefault().post(new LoginEvent(false));
                                return;
                            }
                        }

                        Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    private void showMeInfo() {
        if (App.getInstance().loginRsp != null) {
            avatarView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            idView.setVisibility(View.VISIBLE);
            ageView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.INVISIBLE);

            LoginRsp loginRsp = App.getInstance().loginRsp;
            // Avatar, English name and birthday each come from the fetched profile when present,
            // else from the login response's child. The student number always comes from the login
            // response's user.
            String avatar = childProfile != null ? childProfile.getChild().getAvatar() : loginRsp.getChild().getAvatar();
            String englishName = childProfile != null ? childProfile.getChild().getEnglish_name() : loginRsp.getChild().getEnglish_name();
            GlideUtils.showCircleImage(avatarView, avatar);
            nameView.setText(englishName);
            String gkidno = String.valueOf(loginRsp.getUser().getGkidno());
            idView.setText("Kidlet学号：" + gkidno);
            long birthday = childProfile != null ? childProfile.getChild().getBirthday() : loginRsp.getChild().getBirthday();
            ageView.setText(getAge(birthday));

            // `setCompoundDrawables` uses the drawable's existing bounds, so the bounds are set to
            // the intrinsic minimum size first.
            Drawable drawable = getResources().getDrawable(R.mipmap.red_dot);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            Drawable checkDrawable = getResources().getDrawable(R.mipmap.tick);
            checkDrawable.setBounds(0, 0, checkDrawable.getMinimumWidth(), checkDrawable.getMinimumHeight());
            // An empty phone gets the red dot and a bound one gets the tick; the WeChat open id is
            // judged the same way.
            phoneBindView.setCompoundDrawables(null, null,
                    TextUtils.isEmpty(loginRsp.getUser().getPhone()) ? drawable : checkDrawable, null);
            wechatBindView.setCompoundDrawables(null, null,
                    !TextUtils.isEmpty(loginRsp.getUser().getWechat_open_id()) ? checkDrawable : drawable, null);
        } else {
            avatarView.setVisibility(View.INVISIBLE);
            nameView.setVisibility(View.INVISIBLE);
            idView.setVisibility(View.INVISIBLE);
            ageView.setVisibility(View.INVISIBLE);
            loginView.setVisibility(View.VISIBLE);

            // Logged out, both bind rows show the red dot.
            Drawable drawable = getResources().getDrawable(R.mipmap.red_dot);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            phoneBindView.setCompoundDrawables(null, null, drawable, null);
            wechatBindView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * Years count as 365 days and months as 30 days of what remains. Example: 800 days gives
     * 69,120,000 s; 69,120,000 / 31,536,000 = 2 years, leaving 6,048,000 s; 6,048,000 / 2,592,000
     * = 2 months, so the output is 2 and 2.
     */
    private String getAge(long birthday) {
        long diff = System.currentTimeMillis() - birthday;
        // A birthday in the future clamps to zero, so the age shows as 0 years 0 months instead of
        // negative numbers.
        if (diff < 0) {
            diff = 0;
        }
        diff = diff / 1000;
        long year = diff / (365 * 24 * 60 * 60);
        long month = diff % (365 * 24 * 60 * 60) / (30 * 24 * 60 * 60);
        return String.format(Locale.CHINA, "%d岁%d个月", year, month);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(LoginEvent event) {
        // A login triggers a fresh fetch, whose success handler redraws. A logout drops the
        // fetched profile and redraws at once.
        if (event.isLogin) {
            getChildProfile();
        } else {
            childProfile = null;
            showMeInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ChildUpdateEvent event) {
        // Refetches so the tab reflects child details edited elsewhere.
        getChildProfile();
    }
}
