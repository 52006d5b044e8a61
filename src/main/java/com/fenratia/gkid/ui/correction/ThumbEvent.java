/*
 * Carries a record id and a thumb flag over the event bus; CorrectionListAdapter.update copies the
 * flag onto every record whose id matches.
 */
package com.fenratia.gkid.ui.correction;

public class ThumbEvent {
    private int request_id;
    private boolean thumb;

    public ThumbEvent(int request_id, boolean thumb) {
        this.request_id = request_id;
        this.thumb = thumb;
    }

    public int getRequest_id() {
        return request_id;
    }

    public boolean isThumb() {
        return thumb;
    }

    public void setRequest_id(int request_id) {
        this.request_id = request_id;
    }

    public void setThumb(boolean thumb) {
        this.thumb = thumb;
    }
}
