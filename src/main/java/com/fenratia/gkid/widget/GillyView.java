/*
 * Spawns short-lived icon sprites that spin, drift and fade out inside this FrameLayout. newGilly
 * picks a random offset and duration and hands them to start, which adds a new ImageView child,
 * runs four property animations together on it, and removes that child when the set ends. Each
 * call makes its own child and AnimatorSet, so several sprites can be in flight at once without
 * sharing state. Child clipping is turned off so the sprites stay visible after moving past this
 * view's edges.
 */
package com.fenratia.gkid.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenratia.gkid.R;
import com.fenratia.gkid.utils.DisplayUtil;

import java.util.Random;

public class GillyView extends FrameLayout {
    private static final String TAG = "GillyView";

    public GillyView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public GillyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GillyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context context) {
        setClipChildren(false);
    }

    /**
     * Random.nextInt needs a positive bound, so getX() + getWidth()/2 must be at least 1. Example:
     * getX() 0 and width 400 give size 200, so x falls in 100..299 and y in 50..249, each negated
     * with a one-in-two chance, and the duration falls in 1000..1999 ms.
     */
    public void newGilly(){
        Random random = new Random();
        int size = (int) (getX() + getWidth() / 2);
        float x = random.nextInt(size) + 100;
        float y = random.nextInt(size) + 50;
        if (random.nextInt(2) != 1) {
            x = -x;
        }
        if (random.nextInt(2) != 1) {
            y = -y;
        }
        long time = random.nextInt(1000) + 1000;
        start(x, y, time);
    }

    public void start(float offsetX, float offsetY, long duration) {
        Log.i(TAG, "start() called with: offsetX = [" + offsetX + "], offsetY = [" + offsetY + "], duration = [" + duration + "]");
        // A new child is created on each call, and it exists only until its own animation ends.
        ImageView iv_gilly = new ImageView(getContext());
        iv_gilly.setImageResource(R.mipmap.img_gillyicon);
        addView(iv_gilly);
        // The 56 by 45 dp size is written into the params object that addView attached to the
        // child.
        ViewGroup.LayoutParams layoutParams = iv_gilly.getLayoutParams();
        layoutParams.width = DisplayUtil.dp2px(getContext(), 56.0F);
        layoutParams.height = DisplayUtil.dp2px(getContext(), 45.0F);
        ObjectAnimator rotation = ObjectAnimator.ofFloat(iv_gilly, "rotation", 0, 360);
        // With a single value the animator starts from the current translation, which is 0 for a
        // new view, so the sprite moves by exactly the given offset.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(iv_gilly, "translationX", offsetX);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(iv_gilly, "translationY", offsetY);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(iv_gilly, "alpha", 2, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        // The linear interpolator on the set applies to all four animators, so rotation, movement
        // and fade advance at the same constant rate.
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(duration);
        animatorSet.playTogether(rotation, translationX, translationY, alpha);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Exceptions from removeView are caught and dropped, so the end callback does not
                // throw.
                try {
                    GillyView.this.removeView(iv_gilly);
                } catch (Exception e) {
                }
            }
        });
        animatorSet.start();
    }
}
