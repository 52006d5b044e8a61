/*
 * Wraps a WeChat SendAuth response so it can be passed along as an event.
 */
package com.fenratia.gkid.ui.login;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * 微信登录事件
 */
public class WechatAuthEvent {
    public SendAuth.Resp authResp;

    public WechatAuthEvent(SendAuth.Resp resp) {
        authResp = resp;
    }
}
