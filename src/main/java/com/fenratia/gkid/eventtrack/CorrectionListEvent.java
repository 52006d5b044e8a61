package com.fenratia.gkid.eventtrack;

import com.fenratia.gkid.ui.base.BaseEvent;

/**
 * SpeakCorrect event: the child opened the list of all corrections.
 */
public class CorrectionListEvent extends BaseEvent {
    private String action = "enter_list";
}
