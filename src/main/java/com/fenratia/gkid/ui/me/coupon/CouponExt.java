/*
 * Wraps a Coupon together with a selected flag that starts false, so each coupon in a list can
 * carry its own selection state; convert builds these wrappers from a plain coupon list.
 */
package com.fenratia.gkid.ui.me.coupon;

import com.fenratia.gkid.network.user.Coupon;

import java.util.ArrayList;
import java.util.List;

/*
* 封装了选中和未选中状态
* */
public class CouponExt {
    private Coupon coupon;
    private boolean selected = false;

    public CouponExt(Coupon coupon) {
        this.coupon = coupon;
    }

    /**
     * Returns a new list with one unselected wrapper per coupon, in input order; a null input
     * gives an empty list rather than null.
     */
    public static List<CouponExt> convert(List<Coupon> data) {
        List<CouponExt> result = new ArrayList<>();
        if(data != null) {
            for(Coupon coupon : data) {
                result.add(new CouponExt(coupon));
            }
        }
        return result;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
