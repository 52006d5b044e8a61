// Stand-in for CoolIndicator (com.coolindicator.sdk), which no registry serves: a thin page-load progress
// bar that creeps towards the end while a page loads, fills up when it has loaded, then hides.
package com.coolindicator.sdk;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

public class CoolIndicator extends ProgressBar {
    private ObjectAnimator animator;

    public CoolIndicator(Context context) {
        this(context, null);
    }

    public CoolIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setVisibility(GONE);
    }

    /** Shows the bar and moves it to 90% of max over a few seconds. */
    public void start() {
        cancelAnimation();
        setProgress(0);
        setVisibility(VISIBLE);
        animator = ObjectAnimator.ofInt(this, "progress", 0, getMax() * 9 / 10);
        animator.setDuration(3000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    public void complete() {
        cancelAnimation();
        setProgress(getMax());
        setVisibility(GONE);
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
