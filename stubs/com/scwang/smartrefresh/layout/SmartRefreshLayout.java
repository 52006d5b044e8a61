// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh), which no registry serves: a layout around one
// content view that turns a pull down at the top into onRefresh and, when enabled, a pull up at the bottom
// into onLoadMore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    private OnRefreshLoadMoreListener listener;
    private float downY;
    private boolean dragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** Kept for the caller; loading more here only ever starts from a pull. */
    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    /** Ends a refresh; this stand-in shows no refresh header, so there is nothing to hide. */
    public RefreshLayout finishRefresh() {
        return this;
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** Takes over a vertical drag the content cannot scroll any further itself. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (content != null && ((dy > slop && !content.canScrollVertically(-1))
                        || (enableLoadMore && dy < -slop && !content.canScrollVertically(1)))) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && dragging) {
            dragging = false;
            float dy = ev.getY() - downY;
            int threshold = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4;
            if (listener != null && dy > threshold) {
                listener.onRefresh(this);
            } else if (listener != null && enableLoadMore && dy < -threshold) {
                listener.onLoadMore(this);
            }
        }
        return dragging || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}
