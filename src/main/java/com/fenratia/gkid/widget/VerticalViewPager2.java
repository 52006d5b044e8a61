/*
 * Vertical pager built on ViewPager's horizontal paging. Touch coordinates are mapped from the
 * vertical axis onto the horizontal one before ViewPager sees them, and a page transformer moves
 * the pages from side by side to stacked.
 */
package com.fenratia.gkid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * 上下翻页的 ViewPager：页面按纵向排布，触摸事件的 x/y 互换后交给 ViewPager 处理。
 */
public class VerticalViewPager2 extends ViewPager {

    public VerticalViewPager2(@NonNull Context context) {
        this(context, null);
    }

    public VerticalViewPager2(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        // true reverses the order in which pages are drawn.
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * 把纵向滑动换成 ViewPager 认识的横向滑动
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Swaps the axes as fractions of the size, so a second call undoes the first: on
        // 1080×1920, (108, 1536) becomes (864, 192) and then back again. The event is changed in
        // place and returned.
        float newX = ev.getY() / height * width;
        float newY = ev.getX() / width * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // 换回原坐标，子 View 拿到的仍是真实位置
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }

    private static class VerticalPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(@NonNull View page, float position) {
            // Pages more than one page away are hidden.
            if (position < -1 || position > 1) {
                page.setAlpha(0);
            } else {
                page.setAlpha(1);
                // 抵消 ViewPager 的横向位移，再按位置纵向移动
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        }
    }
}
