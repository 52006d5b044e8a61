/*
 * Generic GET and POST to any URL. Both return Retrofit's Response, so callers get the status code
 * and headers as well as the raw body.
 */
package com.fenratia.gkid.network.unity;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface UnityService {
    @POST
    Observable<Response<ResponseBody>> post(@Url String url, @Body RequestBody body);

    @GET
    Observable<Response<ResponseBody>> get(@Url String url);
}
