/*
 * Holds a book id and a rate as public fields.
 */
package com.fenratia.gkid.ui.picture.read;

public class PictureReadEvent {
    public String book_id;
    public double rate;

    public PictureReadEvent(String book_id, double rate) {
        this.book_id = book_id;
        this.rate = rate;
    }
}
