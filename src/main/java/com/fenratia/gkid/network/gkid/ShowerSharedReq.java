/*
 * Request holding only a play id, which stays null until setPlay_id is called.
 */
package com.fenratia.gkid.network.gkid;

public class ShowerSharedReq {

    private String play_id;

    public String getPlay_id() {
        return play_id;
    }

    public void setPlay_id(String play_id) {
        this.play_id = play_id;
    }
}
