package com.fenratia.gkid.ui.login;

/**
 * 是否登录成功；有些页面会关注这个，所以发消息过去
 */
public class LoginEvent {
    /**
     * True after a successful login. LoginSelectActivity closes only on true, while
     * PurchaseActivity reloads on any event.
     */
    public boolean isLogin;
    /**
     * True when a signed-in user bound a phone (LoginCodeActivity through phone()) rather than
     * signing in; HomePurchaseActivity reloads only on a real login.
     */
    public boolean isBinding;

    public LoginEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public LoginEvent(boolean isLogin, boolean isBinding) {
        this.isLogin = isLogin;
        this.isBinding = isBinding;
    }
}
