package com.fenratia.gkid.eventtrack;

import com.fenratia.gkid.ui.base.BaseEvent;

/**
 * Group buy chosen by the user with this gkidno.
 */
public class GroupBuyEvent extends BaseEvent {
    private String gkidno;

    public GroupBuyEvent(String gkidno) {
        this.gkidno = gkidno;
    }
}
