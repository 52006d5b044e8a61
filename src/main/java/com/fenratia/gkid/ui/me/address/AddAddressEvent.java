/*
 * Holds an AddAddress value, null until the setter runs.
 */
package com.fenratia.gkid.ui.me.address;

import com.fenratia.gkid.network.user.AddAddress;

public class AddAddressEvent {
    private AddAddress address;

    public AddAddress getAddress() {
        return address;
    }

    /**
     * Returns this so construction and setting chain in one expression.
     */
    public AddAddressEvent setAddress(AddAddress address) {
        this.address = address;
        return this;
    }
}
