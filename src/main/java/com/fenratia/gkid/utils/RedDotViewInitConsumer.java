/*
 * Renders six red-dot ImageViews from one RedDotManager emission. The flags come from the emitted
 * status, while the drawables come from the manager given at construction. Each call sets every
 * view again, so a repeated emission changes nothing and a cleared flag hides its dot.
 */
package com.fenratia.gkid.utils;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import io.reactivex.functions.Consumer;

/**
 * Shows each red-dot view while its flag is raised: a big dot on the course and me tabs, the "new"
 * badge on my courses, a small dot on the other rows of the me page.
 */
public class RedDotViewInitConsumer implements Consumer<RedDotManager> {
    private final RedDotManager manager;
    private final ImageView course;
    private final ImageView me;
    private final ImageView mineCourse;
    private final ImageView mineCouponCards;
    private final ImageView mineMyPurchased;
    private final ImageView mineCorrection;

    public RedDotViewInitConsumer(RedDotManager manager, ImageView course, ImageView me, ImageView mineCourse,
                                  Application context, ImageView mineCouponCards, ImageView mineMyPurchased,
                                  ImageView mineCorrection) {
        this.manager = manager;
        this.course = course;
        this.me = me;
        this.mineCourse = mineCourse;
        this.mineCouponCards = mineCouponCards;
        this.mineMyPurchased = mineMyPurchased;
        this.mineCorrection = mineCorrection;
    }

    @Override
    public void accept(RedDotManager status) {
        // The course tab's dot follows newCard, not newCourse, which drives the my-courses badge.
        show(course, status.newCard, manager.bigDotDrawable());
        show(me, status.newMe, manager.bigDotDrawable());
        show(mineCourse, status.newCourse, manager.newDrawable());
        show(mineCouponCards, status.newCoupon, manager.smallDotDrawable(true));
        show(mineMyPurchased, status.newPurchase, manager.smallDotDrawable(true));
        show(mineCorrection, status.newMeCorrection, manager.smallDotDrawable(true));
    }

    /**
     * The drawable is set on every call, even when the view ends up hidden.
     */
    private void show(ImageView view, boolean visible, Drawable drawable) {
        view.setImageDrawable(drawable);
        // GONE rather than INVISIBLE, so a lowered flag also frees the view's space in its layout.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
