/*
 * Carries a single rate as a double, which is 0.0 until set.
 */
package com.fenratia.gkid.network.clazz;

public class PictureRecordRsp {

    private double rate;

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }
}
