// Stand-in for jsbridge's DefaultHandler (com.github.lzyzsd:jsbridge), which no registry serves.
package com.github.lzyzsd.jsbridge;

/** Takes the page messages that name no registered handler; it answers nothing. */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
    }
}
