/*
 * Error callback for the fragment's moments load: it logs the failure under the fragment's tag and
 * toasts the throwable's message.
 */
package com.fenratia.gkid.ui.course.moments;

import android.content.Context;
import android.widget.Toast;

import com.fenratia.gkid.utils.LogUtil;

import io.reactivex.functions.Consumer;

/**
 * A failed load keeps the list as it is and shows the error message.
 */
public class AllMomentsErrorHandler implements Consumer<Throwable> {
    private final AllMomentsFragment fragment;

    public AllMomentsErrorHandler(AllMomentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Throwable throwable) {
        LogUtil.e(AllMomentsFragment.TAG, "loadMoments() ", throwable);
        Context context = fragment.getContext();
        // getContext() is null once the fragment is detached, so then the toast is skipped and
        // only the log remains.
        if (context != null) {
            Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
