package com.fenratia.gkid.network.mall;

/**
 * Common head of the mall and activity replies: code "0" means success, msg carries the server's
 * text either way.
 */
public class BaseRsp {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isSuccess() {
        return "0".equals(code);
    }
}
