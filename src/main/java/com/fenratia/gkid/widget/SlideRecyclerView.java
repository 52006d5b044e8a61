/*
 * Lets the user drag a row sideways, scrolling that row's own content left to reveal its last
 * child. onInterceptTouchEvent picks the row under ACTION_DOWN and reads the width of that last
 * child. Once a move passes the touch slop and is more horizontal than vertical, the list takes
 * over the gesture and onTouchEvent makes the row follow the finger. On release, a Scroller
 * animates the row open or shut, and computeScroll applies each step to the row rather than to the
 * list. slideItem, menuWidth and the touch coordinates carry state between these calls.
 */
package com.fenratia.gkid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项左滑露出菜单：列表项的根布局是横向排列的 ViewGroup，最后一个子 View 是菜单，
 * 放在内容右侧（屏幕外）。左滑超过菜单一半宽度松手即展开，否则收回；同时只展开一项。
 */
public class SlideRecyclerView extends RecyclerView {

    private final int touchSlop;
    /**
     * Animates the row's scrollX, not the list's; computeScroll applies its frames.
     */
    private final Scroller scroller;

    /**
     * 正在滑动或已展开的列表项
     */
    private ViewGroup slideItem;
    private int menuWidth;
    private float downX;
    private float downY;
    private float lastX;
    /**
     * True only from an intercepted horizontal move until the next up or cancel; while false,
     * onTouchEvent hands events to RecyclerView.
     */
    private boolean sliding;

    public SlideRecyclerView(Context context) {
        this(context, null);
    }

    public SlideRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = y;
                sliding = false;
                View child = findChildViewUnder(x, y);
                // 按到别的项时，立即收回已展开的那一项
                if (slideItem != null && slideItem != child) {
                    scroller.abortAnimation();
                    slideItem.scrollTo(0, 0);
                }
                // A plain view or a row with one child has no menu. Clearing slideItem and
                // menuWidth then keeps the move branch from intercepting.
                if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 1) {
                    slideItem = (ViewGroup) child;
                    // The width is read at touch-down, so a menu not yet laid out (width 0)
                    // disables sliding for this gesture.
                    menuWidth = slideItem.getChildAt(slideItem.getChildCount() - 1).getWidth();
                } else {
                    slideItem = null;
                    menuWidth = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - downX);
                // Returning true hands the rest of the gesture to the list. The row's children
                // stop getting events, and later ones arrive at onTouchEvent.
                if (slideItem != null && menuWidth > 0 && dx > touchSlop && dx > Math.abs(y - downY)) {
                    sliding = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!sliding || slideItem == null) {
            return super.onTouchEvent(e);
        }
        float x = e.getX();
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Moving left lowers x, so lastX - x is positive and opens the menu; the clamp
                // keeps scrollX within 0..menuWidth. On the first move seen here, lastX still
                // holds the down point, so the row catches up with the whole drag so far.
                int scrollX = slideItem.getScrollX() + (int) (lastX - x);
                slideItem.scrollTo(Math.max(0, Math.min(menuWidth, scrollX)), 0);
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int current = slideItem.getScrollX();
                // Snaps at the halfway point: with menuWidth 200, letting go at 120 opens to 200,
                // and letting go at 90 shuts to 0.
                int target = current > menuWidth / 2 ? menuWidth : 0;
                scroller.startScroll(current, 0, target - current, 0);
                // Invalidating starts the computeScroll frames that step the row.
                invalidate();
                sliding = false;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset() && slideItem != null) {
            slideItem.scrollTo(scroller.getCurrX(), 0);
            // Each frame requests another until the scroller reports it has finished.
            invalidate();
        }
    }

    /**
     * 收回已展开的菜单
     */
    public void closeMenu() {
        // With no open row this does nothing.
        if (slideItem != null && slideItem.getScrollX() != 0) {
            if (!scroller.isFinished()) {
                // A running open animation is stopped so the close starts from the row's current
                // offset.
                scroller.abortAnimation();
            }
            scroller.startScroll(slideItem.getScrollX(), 0, -slideItem.getScrollX(), 0);
            invalidate();
        }
    }
}
