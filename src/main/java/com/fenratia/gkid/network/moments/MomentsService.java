/*
 * Retrofit calls for moments: fetching one course's moments through a POST body, fetching all
 * moments with paging in the query string, and liking or disliking one moment.
 */
package com.fenratia.gkid.network.moments;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MomentsService {
    @POST("gkids/user/moments/info")
    Observable<MomentsInfoRsp> momentsInfo(@Body MomentsInfoReq req);

    @POST("gkids/user/moments/like")
    Observable<MomentsLikeRsp> momentsLike(@Body MomentsLikeReq req);

    @POST("gkids/user/moments/dislike")
    Observable<MomentsLikeRsp> momentsDislike(@Body MomentsLikeReq req);

    /**
     * Same response type as momentsInfo, but no course id is sent and offset and limit travel as
     * query parameters.
     */
    @GET("gkids/user/moments/all")
    Observable<MomentsInfoRsp> momentsAll(@Query("offset") int offset, @Query("limit") int limit);
}
