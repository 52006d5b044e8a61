package com.fenratia.gkid.network.gkid;

import io.reactivex.Observable;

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

    @GET("gkids/class_availability")
    Observable<ClassAvailabilityRsp> classAvailability(@Query("level")int level, @Query("duration")int duration, @Query("course_type")String courseType);

    @GET("gkids/course_list")
    Observable<CourseListRsp> getCourseList();

    /**
     * The POSTs that carry a request object as body set explicit JSON headers. The GETs here do
     * not.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/event_track")
    Observable<EventTrackRsp> eventTrack(@Body EventTrackReq eventTrackReq);

    @GET("gkids/report/{id}")
    Observable<CourseReport> getCourseReport(@Path("id") String reportId);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/share/course_result")
    Observable<PunchRsp> punch(@Body PunchReq punchReq);

    @Streaming
    @GET("gkids/asset")
    Observable<ResponseBody> getGillyConfig();

    /**
     * link is a full URL that replaces the base URL and the path.
     */
    @GET
    @Streaming
    Observable<ResponseBody> getLessonAsset(@Url String link);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/smart_course_list_all_v2")
    Observable<SmartCourseRsp> getSmartCourseList(@Body SmartCourseReq smartCourseReq);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/smart_trial_course_list_v2")
    Observable<SmartCourseRsp> getSmartTrialCourseList(@Body SmartCourseReq smartCourseReq);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/version/android_feature")
    Observable<FeatureRsp> getFeature(@Body FeatureReq req);

    /**
     * The argument named path is sent under the query key name.
     */
    @GET("gkids/naming")
    Observable<ResponseBody> getNameCalling(@Query("name") String path);

    @GET("gkids/banner")
    Observable<BannerRsp> getBanner();

}
