// Stand-in for jsbridge's CallBackFunction (com.github.lzyzsd:jsbridge), which no registry serves.
package com.github.lzyzsd.jsbridge;

/** Sends the answer to a page message back to the page. */
public interface CallBackFunction {
    void onCallBack(String data);
}
