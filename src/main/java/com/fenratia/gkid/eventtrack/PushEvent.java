package com.fenratia.gkid.eventtrack;

import com.fenratia.gkid.ui.base.BaseEvent;

/**
 * A push notification that arrived or was clicked, as the push SDK identifies it.
 */
public class PushEvent extends BaseEvent {
    private String task_id;
    private String message_id;
    private String client_id;

    public PushEvent(String task_id, String message_id, String client_id) {
        this.task_id = task_id;
        this.message_id = message_id;
        this.client_id = client_id;
    }
}
