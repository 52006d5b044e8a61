/*
 * Holds one integer id, set at construction, in a public mutable field.
 */
package com.fenratia.gkid.ui.me.address;

public class DelAddressEvent {

    public int id;

    public DelAddressEvent(int id) {
        this.id = id;
    }
}
