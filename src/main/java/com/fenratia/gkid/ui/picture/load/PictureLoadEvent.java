/*
 * Carries no data; it is posted on the event bus when a book download succeeds.
 */
package com.fenratia.gkid.ui.picture.load;

public class PictureLoadEvent {

    public PictureLoadEvent() {
    }
}
