/*
 * Event flag telling subscribers whether a purchase was for a trial course.
 */
package com.fenratia.gkid.ui.home;

/**
 * 购买体验课/正式课操作通知事件
 */
public class PurchaseEvent {
    public boolean isTrial;

    public PurchaseEvent(boolean isTrial) {
        this.isTrial = isTrial;
    }
}
