/*
 * Data holder for a user's WeChat binding state: whether an account is bound and its union id, the
 * gkid number, purchase state, user id and wx_mp subscription. It has plain getters and setters
 * only.
 */
package com.fenratia.gkid.network.user;

public class WechatBindInfo {

    private boolean wx_binded;
    private String wx_union_id;
    /**
     * Being an int, this reads 0 when unset. The booleans likewise read false, so false cannot
     * tell "not bound" from "never set".
     */
    private int gkid_no;
    private boolean purchased;
    private String user_id;
    private boolean wx_mp_subscribed;

    public boolean isWx_binded() {
        return wx_binded;
    }

    public void setWx_binded(boolean wx_binded) {
        this.wx_binded = wx_binded;
    }

    public String getWx_union_id() {
        return wx_union_id;
    }

    public void setWx_union_id(String wx_union_id) {
        this.wx_union_id = wx_union_id;
    }

    public int getGkid_no() {
        return gkid_no;
    }

    public void setGkid_no(int gkid_no) {
        this.gkid_no = gkid_no;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public boolean isWx_mp_subscribed() {
        return wx_mp_subscribed;
    }

    public void setWx_mp_subscribed(boolean wx_mp_subscribed) {
        this.wx_mp_subscribed = wx_mp_subscribed;
    }
}
