/*
 * Wraps a single LoginRsp.ChildBean reference in a public field, assigned directly by the
 * constructor.
 */
package com.fenratia.gkid.ui.user.newest;

import com.fenratia.gkid.network.user.LoginRsp;

public class UserInfoUpdateEvent {
    public LoginRsp.ChildBean childBean;

    public UserInfoUpdateEvent(LoginRsp.ChildBean childBean) {
        this.childBean = childBean;
    }
}
