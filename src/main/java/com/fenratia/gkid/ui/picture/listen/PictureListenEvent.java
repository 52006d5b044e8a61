/*
 * Plain holder for one book id string, passed through its public field.
 */
package com.fenratia.gkid.ui.picture.listen;

public class PictureListenEvent {

    public String book_id;

    public PictureListenEvent(String book_id) {
        this.book_id = book_id;
    }
}
