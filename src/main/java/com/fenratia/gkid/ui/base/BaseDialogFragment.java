/*
 * A subclass only supplies getLayoutId and overrides whichever of the two empty hooks it needs.
 * Every subscription passed to addDisposable is held in one CompositeDisposable that lasts as long
 * as the fragment.
 */
package com.fenratia.gkid.ui.base;

import android.os.Bundle;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 对话框基类：加载 getLayoutId 的布局，视图创建后依次 findViews、setListeners，销毁时取消订阅。
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @LayoutRes
    public abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        // Runs after findViews, so listeners can be set on views that have already been looked up.
        setListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once the composite is disposed, it disposes anything added later at once, so calling
        // addDisposable after onDestroy cancels that subscription immediately.
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    protected void findViews(View view) {

    }

    protected void setListeners() {

    }

    public final void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }
}
