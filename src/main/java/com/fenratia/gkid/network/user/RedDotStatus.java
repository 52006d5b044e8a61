/*
 * Holds per-category counters for card, purchase_exp, coupon and correction, plus the timestamp of
 * the last comparison. It has plain getters and setters and no logic of its own, so any comparing
 * or resetting happens in the code that uses it.
 */
package com.fenratia.gkid.network.user;

public class RedDotStatus {

    /**
     * Unlike the other counters, card is a long. Every counter reads 0 until set.
     */
    private long card;
    private int purchase_exp;
    private int coupon;

    private int correction;

    /**
     * When the counters were last compared with the server's (0 after logout or reloadServer);
     * saved with them.
     */
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getCard() {
        return card;
    }

    public void setCard(long card) {
        this.card = card;
    }

    public int getPurchase_exp() {
        return purchase_exp;
    }

    public void setPurchase_exp(int purchase_exp) {
        this.purchase_exp = purchase_exp;
    }

    public int getCoupon() {
        return coupon;
    }

    public void setCoupon(int coupon) {
        this.coupon = coupon;
    }

    public int getCorrection() {
        return correction;
    }

    public void setCorrection(int correction) {
        this.correction = correction;
    }
}
