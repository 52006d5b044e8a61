/*
 * Relays WeChat SDK callbacks to the app. The intent that starts this activity, or is delivered
 * again to it, goes to the app-wide IWXAPI, which calls back onReq or onResp on this handler. A
 * successful login response is posted on the default EventBus as a WechatAuthEvent for its
 * subscribers. Every callback ends with finish().
 */
package com.fenratia.gkid.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenratia.gkid.App;
import com.fenratia.gkid.ui.login.WechatAuthEvent;
import com.fenratia.gkid.utils.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity  extends Activity implements IWXAPIEventHandler {

    private static String TAG = WXEntryActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            //处理回调数据
            Intent intent = getIntent();
            // handleIntent dispatches to onReq or onResp on this activity; any exception it throws
            // here is only logged.
            App.getInstance().getIwxapi().handleIntent(intent, this);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest callback
        // rather than the one that created the activity.
        setIntent(intent);
        App.getInstance().getIwxapi().handleIntent(intent, this);//必须调用此句话
    }
    //  微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq baseReq) {
        baseReq.getType();
        finish();
    }

    //  第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The type check guards the cast to SendAuth.Resp below; successful responses of
                // other types are not forwarded.
                if (baseResp.getType() == 1) {//登录
                    LogUtil.i(TAG, "resp errCode = " + baseResp.errCode + ", type = " + baseResp.getType());
                    EventBus.getDefault().post(new WechatAuthEvent((SendAuth.Resp)baseResp));
                }
                break;
            case 19://小程序
                WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
                break;
        }
        // This runs for every error code, matched or not, so the activity only lives long enough
        // to pass the result on.
        finish();
    }
}
