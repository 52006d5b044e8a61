/*
 * Login chooser whose login panel slides up after each resume, with custom transitions on the way
 * in and out. Phone login opens LoginPhoneActivity. WeChat login sends an authorization request
 * through the app's IWXAPI, but only when the WeChat app is installed. There are also a user
 * agreement page and a close button. Any LoginEvent with isLogin set finishes the page, whichever
 * path signed the user in.
 */
package com.fenratia.gkid.ui.login;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.base.WebActivity;
import com.jakewharton.rxbinding3.view.RxView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录/注册页
 */
public class LoginSelectActivity extends BaseActivity {
    private static final String TAG = "LoginSelectActivity";
    private ConstraintLayout cl_login;
    private ImageView iv_gkid;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, LoginSelectActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Called during creation so the custom animation replaces the default transition into this
        // page; finish applies it again on the way out.
        overridePendingTransition(R.anim.pop_enter_anim, R.anim.pop_exit_anim);
    }

    @Override
    public final void setLightStatusBar() {
        // 不设置浅色状态栏
    }

    @Override
    public final void findViews() {
        super.findViews();
        cl_login = findViewById(R.id.cl_login);
        iv_gkid = findViewById(R.id.iv_gkid);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final void setListeners() {
        super.setListeners();
        LoginSelectActivity activity = this;

        // Every tap handler here except close drops taps that come within a second of the first.
        addDisposable(RxView.clicks(findViewById(R.id.tv_mobile_login))
        .throttleFirst(1, TimeUnit.SECONDS)
        .subscribe(unit -> {
            LoginPhoneActivity.launch(activity);
        }));

        addDisposable(RxView.clicks(findViewById(R.id.tv_wechat_login))
        .throttleFirst(1, TimeUnit.SECONDS)
        .subscribe(aVoid -> {
            // Without the WeChat app installed no request is sent and the user only sees a toast.
            if (!App.getInstance().getIwxapi().isWXAppInstalled()) {
                Toast.makeText(activity.getApplicationContext(), "手机不支持微信登录", Toast.LENGTH_SHORT).show();
                return;
            }

            // Requests the user-info scope. The reply is not handled on this page; a finished
            // sign-in reaches it only as a LoginEvent.
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "none";
            App.getInstance().getIwxapi().sendReq(req);
        }));

        addDisposable(RxView.clicks(findViewById(R.id.tv_protocol))
        .throttleFirst(1, TimeUnit.SECONDS)
        .subscribe(unit -> {
            WebActivity.launch(activity, "https://www.learning-app.example/app/inner/announce/userprotocol.html", "用户协议");
        }));

        // Close is not throttled; finish also runs the exit transition.
        addDisposable(RxView.clicks(findViewById(R.id.iv_close))
        .subscribe(unit -> {
            activity.finish();
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The 200 ms delay gives cl_login time to be measured before loginPopup reads its height.
        cl_login.postDelayed(new Runnable() {
            @Override
            public void run() {
                loginPopup();
            }
        }, 200);
    }

    public void loginPopup() {
        int loginHeight = cl_login.getHeight();
        // Targets are absolute, so a later resume animates from the raised position to the same
        // place. With a height of 600 px the panel goes to -600 and the image to -300; the image's
        // half uses integer division, so 601 also gives -300.
        ObjectAnimator loginAnimator = ObjectAnimator.ofFloat(cl_login, "translationY", cl_login.getTranslationY(), -loginHeight);
        loginAnimator.setDuration(500);
        loginAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        loginAnimator.start();

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(iv_gkid, "translationY", iv_gkid.getTranslationY(), -loginHeight / 2);
        objectAnimator.setDuration(500);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.start();
    }

    @Override
    public void finish() {
        // The transition is applied right after super.finish so it replaces the default exit
        // animation.
        super.finish();
        overridePendingTransition(R.anim.pop_enter_anim, R.anim.pop_exit_anim);
    }

    /**
     * Closes only on a successful login; a LoginEvent with isLogin false leaves the chooser open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(LoginEvent event) {
        if (event.isLogin)
            finish();
    }

    @Override
    public final boolean busRegister() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_login;
    }
}
