/*
 * Holds one name string in a public field, stored as given.
 */
package com.fenratia.gkid.ui.user.newest;

public class SelectNameEvent {

    public String name;

    public SelectNameEvent(String name) {
        this.name = name;
    }
}
