// Stand-in for jsbridge's BridgeHandler (com.github.lzyzsd:jsbridge), which no registry serves.
package com.github.lzyzsd.jsbridge;

/** Handles one message the page sends; function answers it. */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
