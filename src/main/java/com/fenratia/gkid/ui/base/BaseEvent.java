/*
 * Records which page is current and which page led to it, each with an id.
 */
package com.fenratia.gkid.ui.base;

public class BaseEvent {
    private String current; // 当前页面
    private String current_id; // 当前页面id
    private String from; // src页面
    private String from_id; // src页面id

    /**
     * Overwrites all four fields from the given event and returns this for chaining. A null
     * argument leaves this object unchanged.
     */
    public BaseEvent copy(BaseEvent baseEvent) {
        if (null == baseEvent) {
            return this;
        }
        this.current = baseEvent.current;
        this.current_id = baseEvent.current_id;
        this.from = baseEvent.from;
        this.from_id = baseEvent.from_id;
        return this;
    }

    public String getCurrent_id() {
        return current_id;
    }

    public BaseEvent(String current, String current_id, String from, String from_id) {
        this.current = current;
        this.current_id = current_id;
        this.from = from;
        this.from_id = from_id;
    }

    public BaseEvent() {
    }
}
