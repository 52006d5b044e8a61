/*
 * The fields are set only by the constructor and read through the getters, and GkidEval passes the
 * code and message on to the request listener.
 */
package com.fenratia.gkid.audio;

/**
 * 评测或选词失败的原因：错误码及说明。
 */
public class FailResult {
    private int err_code;
    private String err_msg;

    public FailResult(int err_code, String err_msg) {
        this.err_code = err_code;
        this.err_msg = err_msg;
    }

    public int getErr_code() {
        return err_code;
    }

    public String getErr_msg() {
        return err_msg;
    }
}
