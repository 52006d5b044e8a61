/*
 * Request body carrying four account values: open id, union id, nickname and avatar, all set
 * together by the constructor. Every field also has a getter and a setter, so any value can be
 * replaced after construction.
 */
package com.fenratia.gkid.network.user;

public class LoginWxReq {

    private String wechat_open_id;

    private String wechat_union_id;

    private String wechat_nickname;

    private String wechat_avatar;

    /**
     * The argument order matches the field order. Swapping two of these strings still compiles but
     * stores each value under the other field.
     */
    public LoginWxReq(String wechat_open_id, String wechat_union_id, String wechat_nickname, String wechat_avatar) {
        this.wechat_open_id = wechat_open_id;
        this.wechat_union_id = wechat_union_id;
        this.wechat_nickname = wechat_nickname;
        this.wechat_avatar = wechat_avatar;
    }

    public String getWechat_open_id() {
        return wechat_open_id;
    }

    public void setWechat_open_id(String wechat_open_id) {
        this.wechat_open_id = wechat_open_id;
    }

    public String getWechat_union_id() {
        return wechat_union_id;
    }

    public void setWechat_union_id(String wechat_union_id) {
        this.wechat_union_id = wechat_union_id;
    }

    public String getWechat_nickname() {
        return wechat_nickname;
    }

    public void setWechat_nickname(String wechat_nickname) {
        this.wechat_nickname = wechat_nickname;
    }

    public String getWechat_avatar() {
        return wechat_avatar;
    }

    public void setWechat_avatar(String wechat_avatar) {
        this.wechat_avatar = wechat_avatar;
    }
}
