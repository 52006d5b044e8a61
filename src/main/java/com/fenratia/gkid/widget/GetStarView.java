/*
 * Plays a "stars earned" effect: a text label animates while three star images fly out and then
 * disappear. initView inflates layout_get_star into this view, caches its children and loads four
 * view animations once, so later calls reuse the same Animation objects. start(star) sets the
 * label and launches all four animations at once. Each star animation has its own listener that
 * shows its image when the animation begins and sets it to GONE when it ends, so the stars are
 * seen only while they move; the label keeps its final animated state.
 */
package com.fenratia.gkid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenratia.gkid.R;

public class GetStarView extends ConstraintLayout {
    private TextView tv_num;
    private ImageView iv_star1;
    private ImageView iv_star2;
    private ImageView iv_star3;
    /**
     * Each Animation instance is tied to one view; start() reuses it, so calling start() again
     * restarts these same objects.
     */
    private Animation text;
    private Animation img1;
    private Animation img2;
    private Animation img3;

    public GetStarView(Context context) {
        super(context);
        initView(context);
    }

    public GetStarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GetStarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Turned off so the animated stars and label can draw outside this layout's bounds instead
        // of being cut off.
        setClipChildren(false);
        inflate(context, R.layout.layout_get_star, this);
        tv_num = findViewById(R.id.tv_num);
        iv_star1 = findViewById(R.id.iv_star1);
        iv_star2 = findViewById(R.id.iv_star2);
        iv_star3 = findViewById(R.id.iv_star3);

        text = AnimationUtils.loadAnimation(context, R.anim.get_star_text);
        // fillAfter keeps tv_num in its end-of-animation state rather than snapping back when the
        // text animation finishes.
        text.setFillAfter(true);

        img1 = AnimationUtils.loadAnimation(context, R.anim.get_star_img1);
        img1.setFillAfter(true);

        img2 = AnimationUtils.loadAnimation(context, R.anim.get_star_img2);
        img2.setFillAfter(true);

        img3 = AnimationUtils.loadAnimation(context, R.anim.get_star_img3);
        img3.setFillAfter(true);

        // Each star is shown when its animation starts and set to GONE when it ends, so it is
        // hidden again once its animation has played.
        img1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iv_star1.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_star1.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        img2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iv_star2.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_star2.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        img3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iv_star3.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_star3.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * The text passed in is shown as given; nothing here parses or checks it.
     */
    public void start(String star){
        tv_num.setText(star);
        tv_num.startAnimation(text);
        // The stars have to be made visible again because the end listeners of the previous run
        // left them GONE.
        iv_star1.setVisibility(VISIBLE);
        iv_star2.setVisibility(VISIBLE);
        iv_star3.setVisibility(VISIBLE);
        iv_star1.startAnimation(img1);
        iv_star2.startAnimation(img2);
        iv_star3.startAnimation(img3);
    }
}
