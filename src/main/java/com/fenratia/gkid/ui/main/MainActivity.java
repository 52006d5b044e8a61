package com.fenratia.gkid.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenratia.gkid.App;
import com.fenratia.gkid.R;
import com.fenratia.gkid.ui.AutoUpdateManager;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.network.user.LoginWxReq;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.base.H5NativeInteraction;
import com.fenratia.gkid.ui.course.CourseFragment;
import com.fenratia.gkid.ui.home.HomeFragment;
import com.fenratia.gkid.ui.login.LoginEvent;
import com.fenratia.gkid.ui.login.WechatAuthEvent;
import com.fenratia.gkid.ui.me.MeFragment;
import com.fenratia.gkid.ui.picture.list.PictureFragment;
import com.fenratia.gkid.ui.user.newest.FirstUserInfoActivity;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.RedDotManager;
import com.fenratia.gkid.utils.SharedPreferencesHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: four tabs (home, course, picture books, me) under a bottom navigation.
 */
public class MainActivity extends BaseActivity {

    private static final String KEY_PAYLOAD = "payload";
    private static final int[] TAB_IDS = {R.id.navigation_home, R.id.navigation_lesson, R.id.navigation_picture, R.id.navigation_me};

    /** True while the main screen exists; push messages wait for it. */
    public static boolean isCreated;

    private BottomNavigationView navigation;
    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    private int current = -1;

    /**
     * Opens the main screen, which then handles the push pass-through payload.
     */
    public static void launch(Activity activity, String payload) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(KEY_PAYLOAD, payload);
        activity.startActivity(intent);
    }

    /**
     * Ends the sign-in pages: the main screen replaces the whole task.
     */
    public static void launchWhenLogin(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
        AutoUpdateManager.getInstance().check();
        offerWechatBind();
    }

    /**
     * A signed-in user with no WeChat bound (no union id) is offered the binding, until the offer
     * is taken: WechatBindDialog clears pref "meBindWechat" when it sends the request.
     */
    private void offerWechatBind() {
        LoginRsp.User user = NetworkApi.getInstance().getUser();
        if (user != null && TextUtils.isEmpty(user.getUnion_id())
                && SharedPreferencesHelper.getBoolean(this, "meBindWechat", true)) {
            new WechatBindDialog(this).show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Handles the payload here, once: its page is started from App.topActivity, which is this
     * screen only once it is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        handlePayload(getIntent());
        getIntent().removeExtra(KEY_PAYLOAD);
    }

    private void handlePayload(Intent intent) {
        String payload = intent.getStringExtra(KEY_PAYLOAD);
        if (!TextUtils.isEmpty(payload)) {
            H5NativeInteraction.parse(this, payload);
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(item -> {
            for (int i = 0; i < TAB_IDS.length; i++) {
                if (TAB_IDS[i] == item.getItemId()) {
                    showTab(i);
                }
            }
            // visiting the tab clears its red dot
            if (item.getItemId() == R.id.navigation_lesson) {
                RedDotManager.getInstance().update(RedDotManager.CourseTab);
            } else if (item.getItemId() == R.id.navigation_me) {
                RedDotManager.getInstance().update(RedDotManager.MeTab);
            }
            return true;
        });
        addRedDot(R.id.navigation_lesson, RedDotManager.CourseTab);
        addRedDot(R.id.navigation_me, RedDotManager.MeTab);
        // shows the flags kept for this user
        RedDotManager.getInstance().login();
        showTab(0);
    }

    /**
     * Puts the red dot of a tab (RedDotManager's view, shown while its flag is raised) on the
     * tab's item, above the icon.
     */
    private void addRedDot(int itemId, int type) {
        ViewGroup item = navigation.findViewById(itemId);
        int size = DisplayUtil.dp2px(this, 10);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.leftMargin = 2 * size;
        item.addView(RedDotManager.getInstance().getView(type), params);
    }

    private void showTab(int index) {
        if (index == current) {
            return;
        }
        if (fragments[index] == null) {
            fragments[index] = index == 0 ? new HomeFragment() : index == 1 ? new CourseFragment()
                    : index == 2 ? new PictureFragment() : new MeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragments[index]).commitNow();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null) {
                if (i == index) {
                    transaction.show(fragments[i]);
                } else {
                    transaction.hide(fragments[i]);
                }
            }
        }
        transaction.commitNow();
        current = index;
    }

    public boolean isHomeShowing() {
        return current == 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchTab(SwitchTabEvent event) {
        navigation.setSelectedItemId(TAB_IDS[event.tab]);
    }

    /**
     * WeChat's answer to a SendAuth.Req (sent by LoginSelectActivity to sign in, by MeFragment and
     * WechatBindDialog to bind), posted by WXEntryActivity. The code buys an access token, the token
     * the user's WeChat profile; a signed-in user binds it (bind_wechat), anyone else signs in with
     * it (login). The answer is saved like a phone login's, LoginEvent tells the open pages, then
     * the bind success page follows a bind, and the profile pages a sign-in whose child has no
     * English name, as after LoginCodeActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatAuth(WechatAuthEvent event) {
        boolean binding = App.getInstance().isLogin();
        addDisposable(NetworkApi.getInstance()
                .getWechatAccessToken(App.WECHAT_APP_ID, App.WECHAT_APP_SECRET, event.authResp.code, "authorization_code")
                .flatMap(token -> NetworkApi.getInstance().getWechatUserInfo(token.getAccess_token(), token.getOpenid()))
                .flatMap(info -> {
                    LoginWxReq req = new LoginWxReq(info.getOpenid(), info.getUnionid(), info.getNickname(), info.getHeadimgurl());
                    return binding ? NetworkApi.getInstance().bind_wechat(req) : NetworkApi.getInstance().login(req);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginRsp -> {
                    NetworkApi.getInstance().saveLoginRsp(getApplicationContext(), loginRsp);
                    EventBus.getDefault().post(new LoginEvent(true, binding));
                    if (binding) {
                        WechatBindSuccessActivity.launch(this);
                    } else if (TextUtils.isEmpty(loginRsp.getChild().getEnglish_name())) {
                        FirstUserInfoActivity.launchWhenLogin(this, loginRsp.getChild());
                    } else {
                        // signed in by WeChat: offer to follow the service account
                        new WechatFollowHintDialog(this).show();
                    }
                }, throwable -> {
                    if (!onHandleError(throwable)) {
                        NetworkApi.handleThrowable(this, throwable);
                    }
                }));
    }

    @Override
    protected boolean busRegister() {
        return true;
    }

    @Override
    public void onDestroy() {
        isCreated = false;
        super.onDestroy();
    }
}
