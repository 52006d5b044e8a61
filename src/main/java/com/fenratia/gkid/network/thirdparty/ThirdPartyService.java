/*
 * Declares two WeChat OAuth calls, meant to run in order: first trade a login code for an access
 * token, then read the user's profile with that token and the openid.
 */
package com.fenratia.gkid.network.thirdparty;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ThirdPartyService {
    @GET("sns/oauth2/access_token")
    Observable<WechatTokenRsp> getWechatAccessToken(@Query("appid")String appid, @Query("secret")String secret,
                                                    @Query("code")String code, @Query("grant_type")String grantType);

    @GET("sns/userinfo")
    Observable<WechatUserInfo> getWechatUserInfo(@Query("access_token")String token, @Query("openid")String openId);


}
