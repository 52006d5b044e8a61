/*
 * Plain holder for one integer count, stored without any range check.
 */
package com.fenratia.gkid.ui.picture.read;

public class PictureAddStarEvent {

    public int num;

    public PictureAddStarEvent(int num) {
        this.num = num;
    }
}
