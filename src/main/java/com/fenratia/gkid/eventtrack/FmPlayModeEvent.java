package com.fenratia.gkid.eventtrack;

import com.fenratia.gkid.ui.base.BaseEvent;

/**
 * FM play mode chosen: type "all" (list loop) or "one" (single loop).
 */
public class FmPlayModeEvent extends BaseEvent {
    private String type;

    public FmPlayModeEvent setType(String type) {
        this.type = type;
        return this;
    }
}
