package com.fenratia.gkid.ui.course.moments;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands touches on the first-run guide to the activity, which dismisses it on ACTION_UP.
 */
public class GuideTouchListener implements View.OnTouchListener {
    private final MomentsActivity activity;

    public GuideTouchListener(MomentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return activity.onGuideTouch(v, event);
    }
}
