/*
 * Base class for fragments that mirrors BaseActivity's setup. onCreateView inflates getLayoutId()
 * into rootView. onViewCreated runs initData, findViews and setListeners in order, sets a light
 * status bar on the host activity, and registers on EventBus when busRegister() is true. A toolbar
 * in the fragment's layout becomes the host activity's support action bar. Clicks are routed
 * through the host BaseActivity when there is one.
 */
package com.fenratia.gkid.ui.base;

import android.graphics.Typeface;
import android.os.Bundle;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenratia.gkid.R;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.StatusBarUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {

    protected View rootView;

    protected ActionBar actionBar;

    protected TextView toolbarTitle;

    protected CollapsingToolbarLayout collapsingToolbar;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @LayoutRes
    public abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the framework adds it to the container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initData(savedInstanceState);
        // rootView is the same view passed in here as view, since onCreateView above produced it.
        findViews(rootView);
        setListeners();

        StatusBarUtil.from(getActivity())
                .setLightStatusBar(true)
                .process();

        // 视图重建时 onViewCreated 会再次执行，而注销在 onDestroy，已注册的不再重复注册
        if (busRegister() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistration happens in onDestroy rather than onDestroyView, so the registration
        // survives a view rebuild. busRegister() must give the same answer both times.
        if (busRegister()) {
            EventBus.getDefault().unregister(this);
        }

        // Disposed only in onDestroy, so subscriptions added for one view stay live across a view
        // rebuild.
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    protected void initData(Bundle savedInstanceState) {

    }

    protected void findViews(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setTitle("");

            toolbarTitle = view.findViewById(R.id.toolbar_title);
        }

        collapsingToolbar = view.findViewById(R.id.toolbar_layout);
        if (collapsingToolbar != null) {
            collapsingToolbar.setExpandedTitleTypeface(Typeface.DEFAULT_BOLD);
            collapsingToolbar.setCollapsedTitleTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    protected void setListeners() {

    }


    public final void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    public void addClick(String eventId) {
        addClick(eventId, new BaseEvent());
    }

    /**
     * 埋点记在所在页面上：宿主是 BaseActivity 时由它补上页面信息
     */
    public void addClick(String eventId, BaseEvent event) {
        // Inside a BaseActivity the click gets that activity's page record through its addEvent;
        // otherwise the event is sent unchanged.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).addClick(eventId, event);
        } else {
            EventTrackHelper.getInstance().add("Click", eventId, event);
        }
    }

    protected boolean busRegister() {
        return false;
    }
}
