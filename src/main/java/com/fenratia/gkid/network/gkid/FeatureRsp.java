package com.fenratia.gkid.network.gkid;

public class FeatureRsp {

    /**
     * Must match the JSON key discard_ms. An absent key leaves 0.
     */
    private int discard_ms;
    /**
     * Non-zero when this device needs no echo cancelling; 0, also when absent, asks for it.
     */
    private int no_echo;

    public int getDiscard_ms() {
        return discard_ms;
    }

    public void setDiscard_ms(int discard_ms) {
        this.discard_ms = discard_ms;
    }

    public int getNo_echo() {
        return no_echo;
    }
}
