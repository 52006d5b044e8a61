package com.fenratia.media.widge;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The FM cover: an image that turns like a record while a song plays.
 */
public class ShadowImageView extends AppCompatImageView {

    /**
     * One full turn takes this long.
     */
    private static final long ROTATE_DURATION = 20 * 1000;

    private ObjectAnimator mRotateAnimator;

    public ShadowImageView(Context context) {
        this(context, null);
    }

    public ShadowImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRotateAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        mRotateAnimator.setDuration(ROTATE_DURATION);
        mRotateAnimator.setInterpolator(new LinearInterpolator());
        mRotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        mRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * Turns from the start (a new song).
     */
    public void startRotateAnimation() {
        mRotateAnimator.cancel();
        mRotateAnimator.start();
    }

    public void pauseRotateAnimation() {
        mRotateAnimator.pause();
    }

    /**
     * Goes on from where it was paused; starts turning if it never did.
     */
    public void resumeRotateAnimation() {
        if (mRotateAnimator.isStarted()) {
            mRotateAnimator.resume();
        } else {
            mRotateAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mRotateAnimator.cancel();
        super.onDetachedFromWindow();
    }
}
