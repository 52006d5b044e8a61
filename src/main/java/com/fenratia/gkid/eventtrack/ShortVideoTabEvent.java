package com.fenratia.gkid.eventtrack;

import com.fenratia.gkid.ui.base.BaseEvent;

/**
 * The tab of all short videos was shown.
 */
public class ShortVideoTabEvent extends BaseEvent {
    private String tab = "all";
}
