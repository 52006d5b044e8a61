/*
 * ViewPager whose touch interception favors horizontal drags, and whose single-argument
 * setCurrentItem switches pages without the smooth-scroll animation. The position recorded on
 * ACTION_DOWN is the reference point for each later move event.
 */
package com.fenratia.gkid.widget;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.jetbrains.annotations.NotNull;

public class NoScrollViewPager extends ViewPager {
    int downX, downY;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);//表示不回滚
    }

    @Override
    public boolean onInterceptTouchEvent(@NotNull MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates keep the offsets valid even while the pager scrolls under
                // the finger.
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) event.getRawY();
                int moveX = (int) event.getRawX();
                //禁止Viewpager竖向滑动
                if (1.5 * Math.abs(moveX - downX) > Math.abs(moveY - downY)) {
                    super.onInterceptTouchEvent(event);
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
