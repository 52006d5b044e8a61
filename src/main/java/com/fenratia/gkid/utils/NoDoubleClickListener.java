package com.fenratia.gkid.utils;

import android.view.View;

/**
 * Throttles clicks per listener instance. onSingleClick runs only when more than
 * MIN_CLICK_DELAY_TIME ms (1000 by default) have passed since the last click it let through.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    public int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    public NoDoubleClickListener() {
    }

    public NoDoubleClickListener(int minClickDelayTime) {
        MIN_CLICK_DELAY_TIME = minClickDelayTime;
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Measured from the last accepted click. With a 1000 ms delay, clicks at 10000, 10800 and
        // 11200 ms fire the first and third. Math.abs keeps the check working if the clock moves
        // backwards.
        if (Math.abs(currentTime-lastClickTime) > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);
}
