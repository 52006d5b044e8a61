/*
 * Wraps a selected coupon so it can be posted as an event.
 */
package com.fenratia.gkid.ui.me.coupon;

import com.fenratia.gkid.network.user.Coupon;

public class CouponEvent{
    public Coupon coupon;
    public CouponEvent(Coupon coupon){
        this.coupon =coupon;
    }
}
