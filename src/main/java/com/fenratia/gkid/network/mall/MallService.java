/*
 * Retrofit endpoint definitions for the mall. They cover browsing (mall info and item details),
 * ordering (price calculation and create-and-pay, which take the same item line type), the order
 * list, delivery lookup, notifications and a star rain history. Each call returns an RxJava
 * Observable, so no request is sent until something subscribes.
 */
package com.fenratia.gkid.network.mall;

import com.fenratia.gkid.network.gkid.MallNotificationRsp;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MallService {
    /**
     * The int id is sent as the mallId query parameter, and each path resolves against the
     * Retrofit base URL.
     */
    @GET("api/gkids/mall/mall_info")
    Observable<MallInfoRsp> getMallInfo(@Query("mallId") int id);
    @POST("api/gkids/mall/items_info")
    Observable<ItemInfoRsp> getItemsInfo(@Body ItemInfoReq req);
    @POST("api/gkids/mall/order/calculate_price")
    Observable<CalculatePriceRsp> calculatePrice(@Body CalculatePriceReq req);
    @POST("api/gkids/mall/order/create_and_pay")
    Observable<CreateAndPayRsp> createAndPay(@Body CreateAndPayReq req);
    // delivery
    @GET("api/gkids/mall/order/delivery_info")
    Observable<MallDeliveryInfoRsp> getMallDeliveryInfo(@Query("orderId") String orderId);
    /**
     * Takes no parameters, so which orders come back is decided outside this request.
     */
    @GET("api/gkids/mall/order/list")
    Observable<MallOrderRsp> getMallOrder();
    // notice
    @GET("api/gkids/mall/notification")
    Observable<MallNotificationRsp> getMallNotification();

    // star rain
    @GET("gkids/new_year_star_rain_activity_star_his")
    Observable<StarRainHistoryRsp> getStarRainHistory();
}
