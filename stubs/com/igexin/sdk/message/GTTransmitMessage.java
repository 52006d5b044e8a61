// Plain stand-in for the Getui push SDK's GTTransmitMessage (com.igexin.sdk.message), which no registry serves.
package com.igexin.sdk.message;

/** A pass-through message: the payload the sender gave. */
public class GTTransmitMessage {
    private byte[] payload;

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
