/*
 * Declares the Retrofit endpoints under gkids/ for course lists, reports, sharing, assets, feature
 * flags, banners, teacher corrections and the star-rain activity. Each call returns an RxJava
 * Observable that sends its request when subscribed. POSTs that return a typed reply have it
 * parsed into that type. Those that return ResponseBody leave reading the body to the caller.
 * Methods marked @Streaming hand the body back without reading it fully into memory, so the caller
 * reads and closes the stream itself.
 */
package com.fenratia.gkid.network.gkid;

import com.fenratia.gkid.network.fm.FmAllRsp;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface GkidsService {

    /**
     * Level and duration go out as integer query values. Retrofit leaves out the course_type query
     * when courseType is null.
     */
    @GET("gkids/class_availability")
    Observable<ClassAvailabilityRsp> classAvailability(@Query("level")int level, @Query("duration")int duration, @Query("course_type")String courseType);

    @GET("gkids/course_list")
    Observable<CourseListRsp> getCourseList();

    /**
     * These two headers mark the body and the expected reply as JSON, and every POST in this
     * interface repeats them.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/event_track")
    Observable<EventTrackRsp> eventTrack(@Body EventTrackReq eventTrackReq);

    @GET("gkids/report/{id}")
    Observable<CourseReport> getCourseReport(@Path("id") String reportId);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/share/course_result")
    Observable<PunchRsp> punch(@Body PunchReq punchReq);

    /**
     * This is a fixed asset path, and the streamed raw body is not parsed.
     */
    @Streaming
    @GET("gkids/asset")
    Observable<ResponseBody> getGillyConfig();

    @GET
    @Streaming
    Observable<ResponseBody> getLessonAsset(@Url String link);

    /**
     * This call and the trial list below take the same SmartCourseReq and return SmartCourseRsp.
     * Only the path differs.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/smart_course_list_all_v2")
    Observable<SmartCourseRsp> getSmartCourseList(@Body SmartCourseReq smartCourseReq);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/smart_trial_course_list_v2")
    Observable<SmartCourseRsp> getSmartTrialCourseList(@Body SmartCourseReq smartCourseReq);

    /**
     * The reply fills FeatureRsp, which carries the no_echo and discard_ms settings.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/version/android_feature")
    Observable<FeatureRsp> getFeature(@Body FeatureReq req);

    /**
     * The reply stays a raw ResponseBody for the caller to read.
     */
    @GET("gkids/naming")
    Observable<ResponseBody> getNameCalling(@Query("name") String path);

    @GET("gkids/banner")
    Observable<BannerRsp> getBanner();

    //起名
    @GET("gkids/namings")
    Observable<List<Namings>> getNamings();

    //开屏广告
    @GET("gkids/advertise")
    Observable<List<AdvertiseRsp>> getAdvertise();

    //FM
    @GET("gkids/fm/list_all")
    Observable<FmAllRsp> fmListAll(@Query("offset") int offset, @Query("limit") int limit);

    //打卡结果
    @GET("gkids/punch/results")
    Observable<PunchResultsRsp> punchResults();

    //老师点评
    @GET("gkids/correction/list")
    Observable<List<CorrectionRsp>> getCorrectionList(@Query("offset") int offset, @Query("limit") int limit);

    /**
     * The integer id fills the {id} path segment.
     */
    @GET("gkids/correction/{id}")
    Observable<CorrectionRsp> getCorrection(@Path("id") int requestId);

    /**
     * correctionReply, thumb and userAck all return ResponseBody, so none of their replies is
     * mapped to a type.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/correction/reply")
    Observable<ResponseBody> correctionReply(@Body CorrectionReply correctionReply);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/correction/thumb")
    Observable<ResponseBody> thumb(@Body ThumbReq thumbReq);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/correction/user_ack")
    Observable<ResponseBody> userAck(@Body UserAckReq userAckReq);

    // star rain
    @GET("gkids/new_year_star_rain_activity_info")
    Observable<ShowerInfo> getShowerInfo();

    /**
     * In the star-rain group, info and remain are fetched by GET, while the result and the share
     * are posted as JSON.
     */
    @GET("gkids/new_year_star_rain_activity_remain")
    Observable<ShowerRemain> getShowerRemain();

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/new_year_star_rain_activity_result")
    Observable<ShowerResultRsp> postShowerResult(@Body ShowerResultReq req);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/new_year_star_rain_activity_shared")
    Observable<ResponseBody> postShowerShared(@Body ShowerSharedReq req);

    /**
     * Any file by its full URL, such as a share image.
     */
    @GET
    @Streaming
    Observable<ResponseBody> getFile(@Url String url);

}
