/*
 * Carries no data at all; only its type tells instances apart.
 */
package com.fenratia.gkid.ui.picture.search;

public class PictureBooksEvent {

    public PictureBooksEvent() {

    }
}
