/*
 * Holds the isOk flag that GkidsService.eventTrack reads from its reply.
 */
package com.fenratia.gkid.network.gkid;

public class EventTrackRsp {

    private boolean isOk;

    public boolean isIsOk() {
        return isOk;
    }

    public void setIsOk(boolean isOk) {
        this.isOk = isOk;
    }
}
