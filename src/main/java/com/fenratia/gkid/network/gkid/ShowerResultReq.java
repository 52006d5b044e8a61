/*
 * Request with a play id, a star count and a shared poster type, each set through a plain setter;
 * the ints read as 0 and the id as null until set.
 */
package com.fenratia.gkid.network.gkid;

public class ShowerResultReq {

    private String play_id;
    private int star_num;
    private int shared_poster_type;

    public String getPlay_id() {
        return play_id;
    }

    public void setPlay_id(String play_id) {
        this.play_id = play_id;
    }

    public int getStar_num() {
        return star_num;
    }

    public void setStar_num(int star_num) {
        this.star_num = star_num;
    }

    public int getShared_poster_type() {
        return shared_poster_type;
    }

    public void setShared_poster_type(int shared_poster_type) {
        this.shared_poster_type = shared_poster_type;
    }
}
