/*
 * Wraps one UpdateAddress value, set only at construction because no setter exists, and exposes it
 * through the getter.
 */
package com.fenratia.gkid.ui.me.address;

import com.fenratia.gkid.network.user.UpdateAddress;

public class UpdateAddressEvent {

    private UpdateAddress address;

    public UpdateAddressEvent(UpdateAddress address) {
        this.address = address;
    }

    public UpdateAddress getAddress() {
        return address;
    }
}
