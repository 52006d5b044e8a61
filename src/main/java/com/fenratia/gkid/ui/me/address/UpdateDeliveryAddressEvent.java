/*
 * Holds one Address in a public field that callers can read or replace after construction.
 */
package com.fenratia.gkid.ui.me.address;

import com.fenratia.gkid.network.user.Address;

public class UpdateDeliveryAddressEvent {

    public Address address;

    public UpdateDeliveryAddressEvent(Address address) {
        this.address = address;
    }
}
