package com.fenratia.gkid.eventtrack;

import com.fenratia.gkid.ui.base.BaseEvent;

/**
 * End of a course pre-download: result is "complete" or "error".
 */
public class PreDownloadEvent extends BaseEvent {
    private String schedule_id;
    private String result;

    public PreDownloadEvent(String schedule_id, String result) {
        this.schedule_id = schedule_id;
        this.result = result;
    }
}
