/*
 * Holds one GillyStarRsp reference in a public field that stays reassignable after construction.
 */
package com.fenratia.gkid.utils;

import com.fenratia.gkid.network.user.GillyStarRsp;

/**
 * 成长值刷新通知
 */
public class GrowingStarEvent {
    public GillyStarRsp rsp;

    /**
     * Stores the reference as given, with no null check.
     */
    public GrowingStarEvent(GillyStarRsp rsp) {
        this.rsp = rsp;
    }
}
