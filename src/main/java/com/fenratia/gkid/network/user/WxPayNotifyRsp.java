/*
 * Reply of getWxPayNotify and getWxPayNotifyExt, carrying whether the order is paid and its
 * out_trade_no.
 */
package com.fenratia.gkid.network.user;

import java.util.List;

public class WxPayNotifyRsp {

    /**
     * is_paid : false
     * out_trade_no : example_trade_no
     * classinfo : []
     */

    private boolean is_paid;
    private String out_trade_no;
    /**
     * An untyped list that the sample shows empty; callers must cast any elements they read.
     */
    private List<?> classinfo;

    public boolean isIs_paid() {
        return is_paid;
    }

    public void setIs_paid(boolean is_paid) {
        this.is_paid = is_paid;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public List<?> getClassinfo() {
        return classinfo;
    }

    public void setClassinfo(List<?> classinfo) {
        this.classinfo = classinfo;
    }
}
