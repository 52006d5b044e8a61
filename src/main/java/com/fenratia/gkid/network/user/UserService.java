/*
 * Declares the user, course, payment, address, weekend-quiz and group-buy HTTP endpoints as a
 * Retrofit interface. Retrofit reads each method's annotations to build a request whose relative
 * path is resolved against the client's base URL. Every method returns an RxJava Observable: with
 * Retrofit's RxJava adapter nothing is sent until someone subscribes, and a non-2xx status arrives
 * as an error unless the type is wrapped in Response. Null @Query and @Field values are left out
 * of the request. Payment has separate order and notify calls, each in a plain and an _ext form.
 */
package com.fenratia.gkid.network.user;

import com.fenratia.gkid.network.gkid.DefaultHeaderInfoRsp;
import com.fenratia.gkid.network.gkid.GetGroupBuyRsp;
import com.fenratia.gkid.network.gkid.GillySummaryRsp;
import com.fenratia.gkid.network.gkid.QueryGroupBuyPlanRsp;
import com.fenratia.gkid.network.gkid.ScreenShotReq;
import com.fenratia.gkid.network.gkid.WeekendQuizUserInfoRsp;
import com.fenratia.gkid.network.gkid.WeekendQuizUserScheduleRsp;
import com.fenratia.gkid.network.mall.BaseRsp;
import com.fenratia.gkid.ui.unity.LessonRecorder;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Some methods share a path and differ only in body type. Both login overloads post to
 * gkids/user/login, with LoginWxReq or LoginReq, so the server tells them apart by the JSON it
 * receives. Both uploadRecord overloads post to gkids/user/course/record. For uploadRecord the
 * overload chosen at the call site decides the return type too: Response<ResponseBody> for
 * LessonRecorder, plain ResponseBody for LessonBody.
 */
public interface UserService {
    /**
     * The order comes back as text (Accept text/plain) in a raw ResponseBody, which the caller
     * must read and close itself. The request is the same WxOrderReq that getWxOrder takes, so one
     * order object serves both pay channels.
     */
    @Headers({"Content-Type: application/json", "Accept: text/plain;charset=UTF-8"})
    @POST("gkids/user/alipay_order")
    Observable<ResponseBody> getAlipayOrder(@Body WxOrderReq wxOrderReq);

    /**
     * Form-encoded, so the phone goes as a form field rather than JSON, and a null phone would be
     * dropped from the form. sendSmsV2 is the JSON-body counterpart, taking SmsReq.
     */
    @FormUrlEncoded
    @POST("gkids/user/sms")
    Observable<SmsRsp> sendSms(@Field("phone") String phone);

    //子女信息
    @FormUrlEncoded
    @POST("gkids/user/child_info")
    Observable<ResponseBody> updateChildInfo(@Field("gender") String gender,
                                             @Field("avatar_url") String avatar_url,
                                             @Field("user_id") String user_id,
                                             @Field("birthday") String birthday,
                                             @Field("school_age") String school_age,
                                             @Field("english_name") String english_name);

    //孩子个人资料
    @GET("gkids/user/child_profile")
    Observable<ChildProfile> getChildProfile();

    //用户绑定信息
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/user/bind_wechat")
    Observable<LoginRsp> bind_wechat(@Body LoginWxReq body);

    //用户登陆
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/user/login")
    Observable<LoginRsp> login(@Body LoginWxReq body);

    //用户电话登陆
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/user/login")
    Observable<LoginRsp> login(@Body LoginReq body);

    /**
     * Takes the same LoginReq and answers with the same LoginRsp as the phone login, but posts to
     * gkids/user/phone instead of gkids/user/login.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/user/phone")
    Observable<LoginRsp> phone(@Body LoginReq body);

    //课表
    @GET("gkids/user/schedule")
    Observable<List<Schedule>> getSchedule(@Query("child_id") String child_id);

    //优惠券信息
    @GET("gkids/user/{id}/coupons")
    Observable<List<Coupon>> getCoupons(@Path("id") String userId);

    /**
     * The user id goes into the path, so a null id fails while the request is being built and
     * never reaches the server. duration is a primitive int and is always sent: 0 goes out as
     * duration=0.
     */
    @GET("gkids/user/{id}/course_coupons")
    Observable<List<Coupon>> getCourseCoupons(@Path("id") String userId, @Query("duration") int duration);

    //ongoing
    @GET("gkids/user/ongoing_courses")
    Observable<List<Course>> getOngoingCourses();

    //purchased
    @GET("gkids/user/purchased")
    Observable<List<Order>> getPurchased();

    //card
    @GET("gkids/user/card")
    Observable<List<Card>> getCard(@Query("child_id") String child_id, @Query("start") int start_page, @Query("limit") int limit);

    /**
     * The map is sent as a JSON object holding exactly the keys and values the caller put in;
     * nothing here fixes which keys the server expects.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/user/alipay_notify")
    Observable<AlipayNotifyRsp> getAlipayNotify(@Body Map<String, String> body);

    //微信下单
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/user/wx_order")
    Observable<WxOrderRsp> getWxOrder(@Body WxOrderReq body);

    //微信支付回调服务器告知
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/user/wx_pay_notify")
    Observable<WxPayNotifyRsp> getWxPayNotify(@Body WxPayNotifyReq body);

    //获取app配置
    @GET("gkids/version/feature")
    Observable<Config> getConfig(@Query("version_android") String version_android, @Query("gkidno") int gkidno, @Query("flavor") String flavor);

    //周报
    @GET("gkids/user/weekly_reports")
    Observable<List<WeeklyReportRsp>> getWeeklyReports(@Query("offset") int offset, @Query("limit") int limit, @Query("child_id") String child_id);

    //课程信息
    @Deprecated
    @GET("gkids/user/lesson_info")
    Observable<LessonModule> getLessonInfo(@Query("schedule_id") String schedule_id);

    //获取课程模块
    @POST("gkids/user/lesson_modules_v2")
    Observable<LessonModule> getLessonModules(@Body LessonModulesReq body);

    //上传课程记录
    @POST("gkids/user/course/record")
    Observable<Response<ResponseBody>> uploadRecord(@Body LessonRecorder body);

    //添加地址
    @Headers("Content-Type: application/json")
    @POST("gkids/user/address")
    Observable<ResponseBody> addAddress(@Body AddAddress body);

    //删除地址
    @Headers("Content-Type: application/json")
    @POST("gkids/user/address/{id}")
    Observable<ResponseBody> delAddress(@Path("id") int address_id);

    //更新地址
    @Headers("Content-Type: application/json")
    @PUT("gkids/user/address/default/{id}")
    Observable<ResponseBody> updateAddress(@Path("id") int address_id, @Body UpdateAddress body);

    //获取地址
    @GET("gkids/user/address")
    Observable<List<Address>> getAddress();

    //获取物流信息
    @GET("gkids/user/shipments/{purchase_id}")
    Observable<List<ExpressInfo>> getExpressInfo(@Path("purchase_id") int purchase_id);

    //获取lesson_url
    @GET("gkids/user/lesson_url")
    Observable<LessonUrl> getLessonUrl(@Query("user_course_id") String user_course_id);

    //获取班级
    @GET("gkids/user/class")
    Observable<List<Clazz>> getClazz(@Query("child_id") String child_id);

    //获取homework
    @GET("gkids/user/homework")
    Observable<Homework> getHomework(@Query("schedule_id") String schedule_id);

    //上传course_report_done
    @Headers("Content-Type: application/json")
    @POST("gkids/user/report_done")
    Observable<ResponseBody> courseReportDone(@Body CourseReportDone body);

    /**
     * Response<Void> discards the body. Because the type is wrapped in Response, an HTTP error
     * status does not reach onError, so the caller has to check the response's success flag or
     * code.
     */
    @POST("gkids/user/homework_submit")
    Observable<Response<Void>> homeworkSubmit(@Body HomeworkSubmitReq body);

    /**
     * Lives under gkids/course rather than gkids/user, and takes the same CourseTemplateReq as
     * getSpec.
     */
    @POST("gkids/course/course_template")
    Observable<CourseTemplateRsp> getCourseTemplate(@Body CourseTemplateReq body);

    /**
     * Uses the same request type as getCourseTemplate, so one CourseTemplateReq can be built once
     * and sent to both; only the path and reply type differ.
     */
    @POST("gkids/course/spec")
    Observable<SpecRsp> getSpec(@Body CourseTemplateReq body);

    //短信验证码（新版）
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/user/sms_v2")
    Observable<SmsRsp> sendSmsV2(@Body SmsReq body);

    //校验短信验证码
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/user/verify_code")
    Observable<ResponseBody> verifyCode(@Body LoginReq body);

    /**
     * Answers an error when the phone already belongs to an account.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/user/phone_registered")
    Observable<ResponseBody> isPhoneRegistered(@Body PhoneRegisteredReq body);

    //更换手机号
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/user/transfer_phone")
    Observable<BaseRsp> transferPhone(@Body PhoneTransferReq body);

    //上传课程记录（LessonBody）
    @POST("gkids/user/course/record")
    Observable<ResponseBody> uploadRecord(@Body LessonBody body);

    //周末测验
    @GET("gkids/user/weekend_quiz/user_info")
    Observable<WeekendQuizUserInfoRsp> getWeekendQuizUserInfo();

    /**
     * A null version is left out of the query string instead of being sent empty.
     */
    @GET("gkids/user/weekend_quiz/schedule")
    Observable<WeekendQuizUserScheduleRsp> getWeekendQuizUserSchedule(@Query("version") String version);

    /**
     * Reuses LessonBody from uploadRecord(LessonBody), so the same record object can go to either
     * the weekend-quiz path or the course path.
     */
    @POST("gkids/user/weekend_quiz/record")
    Observable<ResponseBody> uploadWeekendQuizRecord(@Body LessonBody body);

    //错题截图
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/user/course/quiz")
    Observable<ResponseBody> uploadCourseQuiz(@Body ScreenShotReq body);

    //绑定推送cid
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/user/bind_push_cid")
    Observable<ResponseBody> bind_push_cid(@Body CIdReq body);

    //用户反馈
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/user/feedback")
    Observable<ResponseBody> userFeedback(@Body UserFeedbackReq body);

    //老师课程视频
    @GET("gkids/user/teacher_course")
    Observable<TeacherCourseRsp> getTeacherCourse(@Query("child_id") String child_id, @Query("offset") int offset, @Query("limit") int limit);

    //获取物流与收货信息
    @GET("gkids/user/shipments_info/{purchase_id}")
    Observable<ShipmentsInfoRsp> getShipmentInfo(@Path("purchase_id") int purchase_id);

    //修改收货地址
    @Headers("Content-Type: application/json")
    @PUT("gkids/user/purchase/{purchase_id}/delivery_addr")
    Observable<ChangeDeliveryAddrRsp> puchaseChangeDeliveryAddr(@Path("purchase_id") int purchase_id, @Body Address body);

    /**
     * The *_ext calls pay an order made on an H5 page (WxOrderExtReq). Alipay's order comes back as
     * the plain order string, like getAlipayOrder.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/user/wx_order_ext")
    Observable<WxOrderRsp> getWxOrderExt(@Body WxOrderExtReq body);

    /**
     * Shares WxOrderExtReq with getWxOrderExt, so one order object can go to either channel; the
     * raw ResponseBody is the caller's to read and close.
     */
    @Headers({"Content-Type: application/json", "Accept: text/plain;charset=UTF-8"})
    @POST("gkids/user/alipay_order_ext")
    Observable<ResponseBody> getAlipayOrderExt(@Body WxOrderExtReq body);

    /**
     * Takes the same WxPayNotifyReq body and returns the same WxPayNotifyRsp reply as
     * getWxPayNotify; only the path differs.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/user/wx_pay_notify_ext")
    Observable<WxPayNotifyRsp> getWxPayNotifyExt(@Body WxPayNotifyReq body);

    /**
     * Takes the same free-form map body as getAlipayNotify, posted to the _ext path.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("gkids/user/alipay_notify_ext")
    Observable<AlipayNotifyRsp> getAlipayNotifyExt(@Body Map<String, String> body);

    //成长星
    @GET("gkids/user/gilly_star")
    Observable<GillyStarRsp> getGillyStar();

    /**
     * Pages by page and size, unlike the offset/limit pairs of getWeeklyReports and
     * getTeacherCourse; both ints are always sent.
     */
    @GET("gkids/user/gilly_star_history")
    Observable<List<GillyStarHistory>> getGillyStarHistory(@Query("page") int page, @Query("size") int size);

    /**
     * The reply type, GillySummaryRsp, comes from the gkid package rather than this one, as do the
     * weekend-quiz, default-header and group-buy replies.
     */
    @GET("gkids/user/gilly_summary")
    Observable<GillySummaryRsp> getGillySummary();

    //红点计数
    @GET("gkids/user/red_dot")
    Observable<RedDotStatus> getRedDotStatus();

    //默认头像
    @GET("gkids/user/default_header")
    Observable<DefaultHeaderInfoRsp> getDefaultHeaderInfo();

    //拼团
    @GET("gkids/user/group_buy/{id}")
    Observable<GetGroupBuyRsp> getGroupBuy(@Path("id") String group_buy_id);

    /**
     * Unlike most calls here, this path sits outside gkids/user. Any of origin, category or period
     * passed as null is omitted from the query.
     */
    @GET("gkids/group_buy_plan")
    Observable<QueryGroupBuyPlanRsp> getGroupBuyPlan(@Query("origin") String origin, @Query("category") String category, @Query("period") String period);
}
