/*
 * Base class for activities that set up the content view, status bar, toolbar and event tracking
 * in one fixed sequence. onCreate builds a tracking record for the page from the launching intent
 * and inflates getLayoutId() unless it is -1. It then calls initData, findViews and setListeners
 * in that order, and registers on EventBus when busRegister() says so. onDestroy undoes that
 * registration and disposes every subscription added through addDisposable. Clicks pass through
 * copy(baseEvent) before reaching EventTrackHelper, and onHandleError turns a 401 cause into a
 * logout broadcast.
 */
package com.fenratia.gkid.ui.base;

import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.ui.login.LoginEvent;
import com.fenratia.gkid.utils.DisplayUtil;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.StatusBarUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

import java.util.UUID;

import retrofit2.HttpException;

public abstract class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    protected ActionBar actionBar;

    protected TextView toolbarTitle;
    protected TextView menuText;
    protected ImageView menuIcon;

    protected CollapsingToolbarLayout collapsingToolbar;

    /**
     * Subscriptions tied to this activity's lifetime and disposed in onDestroy. A disposed
     * CompositeDisposable disposes anything added to it later right away.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();

    /**
     * 当前页面的埋点信息，来源页面取自启动它的 Intent 的 "from"/"from_id"
     */
    public BaseEvent baseEvent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each creation gets a new upper-case random UUID as its page id. "from" and "from_id" are
        // null when the launching intent lacks them.
        baseEvent = new BaseEvent(getClass().getName(), UUID.randomUUID().toString().toUpperCase(),
                getIntent().getStringExtra("from"), getIntent().getStringExtra("from_id"));

        // Returning -1 lets a subclass skip setContentView; findViews then finds no toolbar unless
        // the subclass set content itself.
        if (getLayoutId() != -1) {
            setContentView(getLayoutId());
        }

        setLightStatusBar();
        // initData runs before findViews, so the view fields are still null inside it. Subclasses
        // overriding findViews or setListeners should call super to keep the toolbar setup.
        initData(savedInstanceState);
        findViews();
        setListeners();

        // busRegister() must give the same answer here and in onDestroy, or registration and
        // unregistration go out of step.
        if (busRegister()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (busRegister()) {
            EventBus.getDefault().unregister(this);
        }
        clearDisposable();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home/up button closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected boolean busRegister() {
        return false;
    }

    @LayoutRes
    public abstract int getLayoutId();

    protected void initData(Bundle savedInstanceState) {

    }

    protected void setLightStatusBar() {
        StatusBarUtil.from(this)
                .setLightStatusBar(true)
                .process();
    }

    /**
     * Toolbar setup happens only when the layout has a view with id toolbar. The title and menu
     * views are then looked up and may still be null.
     */
    protected void findViews() {
        toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
            // An empty default title, so that when the custom toolbarTitle view is present it is
            // the only title shown.
            actionBar.setTitle("");

            toolbarTitle = findViewById(R.id.toolbar_title);
            menuText = findViewById(R.id.tv_menu);
            menuIcon = findViewById(R.id.iv_menu);
        }

        collapsingToolbar = findViewById(R.id.toolbar_layout);
        if (collapsingToolbar != null) {
            collapsingToolbar.setExpandedTitleTypeface(Typeface.DEFAULT_BOLD);
            collapsingToolbar.setCollapsedTitleTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    /**
     * Needs findViews to have found a toolbar. The back variant reserves 75 dp as the end content
     * inset, and the other variant clears both insets.
     */
    public void setCollapseToolbarBack(boolean isBack) {
        if (isBack) {
            // 这个返回
            toolbar.setNavigationIcon(R.mipmap.icn_back_black);
            toolbar.setContentInsetsRelative(0, DisplayUtil.dp2px(this, 75));
        } else {
            toolbar.setNavigationIcon(null);
            toolbar.setContentInsetsRelative(0, 0);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected final void disableCollapseScroll() {
        if (collapsingToolbar == null) {
            return;
        }

        // 取消滑动
        AppBarLayout.LayoutParams params =
                (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        params.setScrollFlags(0);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setStateListAnimator(null);
        }
        // The params are set again so the cleared flags take effect.
        collapsingToolbar.setLayoutParams(params);
    }

    /**
     * Prefers the custom title view and falls back to the action bar title. Does nothing when
     * neither exists.
     */
    public void setToolbarTitle(String title) {
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
            Log.d("dev", "1");
        } else if (actionBar != null) {
            actionBar.setTitle(title);
            Log.d("dev", "2");
        }
    }

    /**
     * Does nothing when the layout has no tv_menu view.
     */
    protected final void showMenuText(String text, View.OnClickListener onClickListener) {
        if (menuText != null) {
            menuText.setText(text);
            menuText.setOnClickListener(onClickListener);
            menuText.setVisibility(View.VISIBLE);
        }
    }

    protected void setListeners() {

    }

    public final void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * The event is passed through copy(baseEvent), so what gets recorded carries this page's
     * tracking record.
     */
    public void addEvent(String category, String action, BaseEvent event) {
        EventTrackHelper.getInstance().add(category, action, event.copy(baseEvent));
    }

    /**
     * Without extra data, an empty BaseEvent is sent under category "Click".
     */
    public void addClick(String eventId) {
        addClick(eventId, new BaseEvent());
    }

    public void addClick(String eventId, BaseEvent event) {
        addEvent("Click", eventId, event);
    }

    public void addResult(String eventId, Object event) {
        EventTrackHelper.getInstance().addResult(eventId, event);
    }

    /**
     * 统一处理的错误返回 true：登录失效（401）时退出登录并通知各页面，其余交给调用方
     */
    public boolean onHandleError(Throwable throwable) {
        // Only the cause is inspected, so a 401 HttpException that is thrown directly rather than
        // wrapped returns false. A handled error logs out and posts LoginEvent(false) to every
        // registered subscriber.
        if (throwable.getCause() instanceof HttpException && ((HttpException) throwable.getCause()).code() == 401) {
            NetworkApi.getInstance().logout();
            EventBus.getDefault().post(new LoginEvent(false));
            return true;
        }
        return false;
    }

    /**
     * 清除分发内容
     */
    private void clearDisposable() {
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }
}
