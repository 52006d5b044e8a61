/*
 * Scrolling picker over a vertical LinearLayout of TextViews, with offset blank rows at the top
 * and at the bottom. setItems builds the rows and measures one row's height. onMeasure uses that
 * height to size the view, and it also maps scrollY to an item: scrollY = index × itemHeight puts
 * that item in the middle row. After a lift, scrollCheck polls the scroll position until it stops,
 * snaps to the nearest item, records it and notifies the listener. onScrollChanged recolors the
 * rows while scrolling.
 */
package com.fenratia.gkid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：一次显示 offset * 2 + 1 项，中间一项为选中项。
 * 手指离开、滚动停下后对齐到最近的一项并回调 OnWheelViewListener。
 */
public class WheelView extends ScrollView {

    private static final int SELECTED_COLOR = 0xFF333333;
    private static final int NORMAL_COLOR = 0xFFBBBBBB;
    private static final int SCROLL_CHECK_DELAY = 50;

    public static class OnWheelViewListener {
        /**
         * @param selectedIndex 选中项在 setItems 列表中的下标
         */
        public void onSelected(int selectedIndex, String item) {
        }
    }

    private LinearLayout container;
    private final List<String> items = new ArrayList<>();
    /**
     * 选中项上下各显示的项数
     */
    private int offset = 1;
    /**
     * Zero until setItems has measured a row. While it is zero, the fixed height, recoloring on
     * scroll and snapping are all skipped.
     */
    private int itemHeight = 0;
    private int selectedIndex = 0;
    /**
     * The scrollY seen by the previous check; two equal readings one delay apart count as stopped.
     */
    private int lastScrollY;
    private OnWheelViewListener onWheelViewListener;

    private final Runnable scrollCheck = new Runnable() {
        @Override
        public void run() {
            int scrollY = getScrollY();
            if (scrollY != lastScrollY) {
                // 还在惯性滚动
                lastScrollY = scrollY;
                postDelayed(this, SCROLL_CHECK_DELAY);
                return;
            }
            if (itemHeight == 0) {
                return;
            }
            // Rounds to the nearest row: offset 1, itemHeight 60 and scrollY 130 give round(2.17)
            // = 2 and a snap to 120. The clamp keeps the index within the list; with no items it
            // comes out 0 and the listener is skipped.
            int index = Math.round((float) scrollY / itemHeight);
            index = Math.max(0, Math.min(index, items.size() - 1));
            smoothScrollTo(0, index * itemHeight);
            selectedIndex = index;
            refreshColors(index);
            if (onWheelViewListener != null && !items.isEmpty()) {
                onWheelViewListener.onSelected(index, items.get(index));
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    public void setOffset(int offset) {
        // setItems adds the blank rows using the offset in force at that time, while onMeasure and
        // refreshColors read the current value. Rows and colors therefore only match when this is
        // called before setItems.
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        // The list is copied, so later changes to the caller's list do not show.
        items.clear();
        items.addAll(list);
        container.removeAllViews();
        // 首尾各补 offset 个空项，第一项和最后一项才能滚到中间
        for (int i = 0; i < offset; i++) {
            container.addView(createItemView(""));
        }
        for (String item : items) {
            container.addView(createItemView(item));
        }
        for (int i = 0; i < offset; i++) {
            container.addView(createItemView(""));
        }
        TextView first = (TextView) container.getChildAt(0);
        // Every row uses the same single-line text size and padding, so the first row's natural
        // height (measured UNSPECIFIED) serves for all rows.
        first.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        itemHeight = first.getMeasuredHeight();
        requestLayout();
        // Keeps the highlight on whatever selectedIndex already holds.
        refreshColors(selectedIndex);
    }

    /**
     * 高度固定为显示的项数乘以每项高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemHeight > 0) {
            // offset 1 with 60-pixel rows gives exactly 180 pixels, which is three visible rows.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private TextView createItemView(String text) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(NORMAL_COLOR);
        return textView;
    }

    /**
     * 选中第 position 项（setItems 列表中的下标）并滚到中间
     */
    public void setSeletion(int position) {
        // No listener call is made here. The scroll is posted to run on a later turn of the UI
        // thread's queue, and it reads selectedIndex only then, so after several quick calls the
        // last index wins.
        selectedIndex = position;
        refreshColors(position);
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, selectedIndex * itemHeight);
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    private void refreshColors(int index) {
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView textView = (TextView) container.getChildAt(i);
            // The child index is shifted by offset to skip the blank rows at the top.
            textView.setTextColor(i == index + offset ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (itemHeight > 0) {
            // During scrolling, the highlight follows the row nearest the middle, before the final
            // snap.
            refreshColors(Math.round((float) t / itemHeight));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Using the current scrollY as the baseline means the first check stops at once if the
            // view has not moved within the delay.
            lastScrollY = getScrollY();
            // Dropping any pending check first keeps one polling chain per lift.
            removeCallbacks(scrollCheck);
            postDelayed(scrollCheck, SCROLL_CHECK_DELAY);
        }
        return super.onTouchEvent(ev);
    }
}
