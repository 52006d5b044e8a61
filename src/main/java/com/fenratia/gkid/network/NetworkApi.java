/*
 * Builds and holds the app's HTTP stack: one shared instance, created lazily, with a Retrofit over
 * an OkHttpClient for the app's own API and a second Retrofit for the WeChat API. Each request
 * method returns an Observable that runs on the io scheduler, and ExceptionHandleFunction turns
 * its failures into RuntimeExceptions whose messages can be shown to the user. On the main client,
 * LogInterceptor stores a NetRequest row when a request starts and marks it done on a 2xx reply,
 * while ExceptionHandleFunction marks it failed on an HTTP error. UserAgentInterceptor adds the
 * session token and device headers from the static token, which saveLoginRsp and loadLoginRsp set.
 * switchUrl toggles between the production and test servers and stores the choice, which init
 * reads back only in eng builds.
 */
package com.fenratia.gkid.network;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.fenratia.gkid.App;
import com.fenratia.gkid.BuildConfig;
import com.fenratia.gkid.database.ManagerFactory;
import com.fenratia.gkid.database.bean.NetRequest;
import com.fenratia.gkid.network.clazz.ClassService;
import com.fenratia.gkid.network.clazz.PictureBook;
import com.fenratia.gkid.network.clazz.PictureBooks;
import com.fenratia.gkid.network.clazz.PictureRecordRsp;
import com.fenratia.gkid.network.fm.FmAllRsp;
import com.fenratia.gkid.network.gkid.AdvertiseRsp;
import com.fenratia.gkid.network.gkid.BannerRsp;
import com.fenratia.gkid.network.gkid.ClassAvailabilityRsp;
import com.fenratia.gkid.network.gkid.CorrectionReply;
import com.fenratia.gkid.network.gkid.CorrectionRsp;
import com.fenratia.gkid.network.gkid.CourseListRsp;
import com.fenratia.gkid.network.gkid.CourseReport;
import com.fenratia.gkid.network.gkid.DefaultHeaderInfoRsp;
import com.fenratia.gkid.network.gkid.EventTrackReq;
import com.fenratia.gkid.network.gkid.EventTrackRsp;
import com.fenratia.gkid.network.gkid.FeatureReq;
import com.fenratia.gkid.network.gkid.FeatureRsp;
import com.fenratia.gkid.network.gkid.GetGroupBuyRsp;
import com.fenratia.gkid.network.gkid.GillySummaryRsp;
import com.fenratia.gkid.network.gkid.GkidsService;
import com.fenratia.gkid.network.gkid.MallNotificationRsp;
import com.fenratia.gkid.network.gkid.Namings;
import com.fenratia.gkid.network.gkid.PictureListRsp;
import com.fenratia.gkid.network.gkid.PunchReq;
import com.fenratia.gkid.network.gkid.PunchResultsRsp;
import com.fenratia.gkid.network.gkid.PunchRsp;
import com.fenratia.gkid.network.gkid.QueryGroupBuyPlanRsp;
import com.fenratia.gkid.network.gkid.ScreenShotReq;
import com.fenratia.gkid.network.gkid.ShowerInfo;
import com.fenratia.gkid.network.gkid.ShowerRemain;
import com.fenratia.gkid.network.gkid.ShowerResultReq;
import com.fenratia.gkid.network.gkid.ShowerResultRsp;
import com.fenratia.gkid.network.gkid.ShowerSharedReq;
import com.fenratia.gkid.network.gkid.SmartCourseReq;
import com.fenratia.gkid.network.gkid.SmartCourseRsp;
import com.fenratia.gkid.network.gkid.ThumbReq;
import com.fenratia.gkid.network.gkid.UserAckReq;
import com.fenratia.gkid.network.gkid.WeekendQuizUserInfoRsp;
import com.fenratia.gkid.network.gkid.WeekendQuizUserScheduleRsp;
import com.fenratia.gkid.network.mall.BaseRsp;
import com.fenratia.gkid.network.mall.CalculatePriceReq;
import com.fenratia.gkid.network.mall.CalculatePriceRsp;
import com.fenratia.gkid.network.mall.CreateAndPayReq;
import com.fenratia.gkid.network.mall.CreateAndPayRsp;
import com.fenratia.gkid.network.mall.ItemInfoReq;
import com.fenratia.gkid.network.mall.ItemInfoRsp;
import com.fenratia.gkid.network.mall.MallDeliveryInfoRsp;
import com.fenratia.gkid.network.mall.MallInfoRsp;
import com.fenratia.gkid.network.mall.MallOrderRsp;
import com.fenratia.gkid.network.mall.MallService;
import com.fenratia.gkid.network.mall.StarRainHistoryRsp;
import com.fenratia.gkid.network.moments.MomentsInfoReq;
import com.fenratia.gkid.network.moments.MomentsInfoRsp;
import com.fenratia.gkid.network.moments.MomentsLikeReq;
import com.fenratia.gkid.network.moments.MomentsLikeRsp;
import com.fenratia.gkid.network.moments.MomentsService;
import com.fenratia.gkid.network.presign.PresignAvatarReq;
import com.fenratia.gkid.network.presign.PresignLogReq;
import com.fenratia.gkid.network.presign.PresignService;
import com.fenratia.gkid.network.presign.PresignVideoReq;
import com.fenratia.gkid.network.presign.PresignVideoUrlReq;
import com.fenratia.gkid.network.thirdparty.ThirdPartyService;
import com.fenratia.gkid.network.thirdparty.WechatTokenRsp;
import com.fenratia.gkid.network.thirdparty.WechatUserInfo;
import com.fenratia.gkid.network.unity.UnityService;
import com.fenratia.gkid.network.user.AddAddress;
import com.fenratia.gkid.network.user.Address;
import com.fenratia.gkid.network.user.AlipayNotifyRsp;
import com.fenratia.gkid.network.user.CIdReq;
import com.fenratia.gkid.network.user.Card;
import com.fenratia.gkid.network.user.ChangeDeliveryAddrRsp;
import com.fenratia.gkid.network.user.ChildProfile;
import com.fenratia.gkid.network.user.Clazz;
import com.fenratia.gkid.network.user.Config;
import com.fenratia.gkid.network.user.Coupon;
import com.fenratia.gkid.network.user.Course;
import com.fenratia.gkid.network.user.CourseReportDone;
import com.fenratia.gkid.network.user.CourseTemplateReq;
import com.fenratia.gkid.network.user.CourseTemplateRsp;
import com.fenratia.gkid.network.user.ExpressInfo;
import com.fenratia.gkid.network.user.GillyStarHistory;
import com.fenratia.gkid.network.user.GillyStarRsp;
import com.fenratia.gkid.network.user.Homework;
import com.fenratia.gkid.network.user.HomeworkSubmitReq;
import com.fenratia.gkid.network.user.LessonBody;
import com.fenratia.gkid.network.user.LessonModule;
import com.fenratia.gkid.network.user.LessonModulesReq;
import com.fenratia.gkid.network.user.LessonUrl;
import com.fenratia.gkid.network.user.LoginReq;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.network.user.LoginWxReq;
import com.fenratia.gkid.network.user.Order;
import com.fenratia.gkid.network.user.PhoneRegisteredReq;
import com.fenratia.gkid.network.user.PhoneTransferReq;
import com.fenratia.gkid.network.user.RedDotStatus;
import com.fenratia.gkid.network.user.Schedule;
import com.fenratia.gkid.network.user.ShipmentsInfoRsp;
import com.fenratia.gkid.network.user.SmsReq;
import com.fenratia.gkid.network.user.SmsRsp;
import com.fenratia.gkid.network.user.SpecRsp;
import com.fenratia.gkid.network.user.TeacherCourseRsp;
import com.fenratia.gkid.network.user.UpdateAddress;
import com.fenratia.gkid.network.user.UserFeedbackReq;
import com.fenratia.gkid.network.user.UserService;
import com.fenratia.gkid.network.user.VideoUploadResultReq;
import com.fenratia.gkid.network.user.VoiceUploadResultReq;
import com.fenratia.gkid.network.user.WeeklyReportRsp;
import com.fenratia.gkid.network.user.WxOrderExtReq;
import com.fenratia.gkid.network.user.WxOrderReq;
import com.fenratia.gkid.network.user.WxOrderRsp;
import com.fenratia.gkid.network.user.WxPayNotifyReq;
import com.fenratia.gkid.network.user.WxPayNotifyRsp;
import com.fenratia.gkid.ui.picture.PictureBookRecorder;
import com.fenratia.gkid.ui.unity.LessonRecorder;
import com.fenratia.gkid.utils.BuildConfigHelper;
import com.fenratia.gkid.utils.LogManager;
import com.fenratia.gkid.utils.SharedPreferencesHelper;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkApi {
    private static final String TAG = "NetworkApi";
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built instance when
     * another thread has just published it.
     */
    private static volatile NetworkApi instance;
    /**
     * Replaced by initGkidRetrofit on every server switch; retrofitWechat and getFile derive their
     * clients from it with newBuilder.
     */
    private OkHttpClient okHttpClient;
    /**
     * The request methods call create on this at call time, so an Observable built before
     * switchUrl still targets the old base URL, while any built afterwards targets the new one.
     */
    private Retrofit retrofit;
    /**
     * Built once in init for the third-party host and never rebuilt, so it ignores server
     * switches.
     */
    private Retrofit retrofitWechat;
    /**
     * Static and volatile because saveLoginRsp and loadLoginRsp write it on the caller's thread
     * while UserAgentInterceptor reads it on OkHttp threads at each request; null means signed
     * out.
     */
    private static volatile String token;

    /**
     * Retrofit requires a base URL that ends in '/', and both base URLs here do. switchUrl decides
     * the direction of a switch by comparing the stored URL with this exact string.
     */
    private static final String BASE_URL = "https://app.eduapp.example/api/";
    /**
     * The only other base URL that switchUrl moves to; choosing it sets serverGkid to false.
     */
    private static final String TEST_FULL_LINK_URL = "https://app-testfulllink.eduapp.example/";

    /**
     * Each endpoint has a production and a test form. getUrlEval, getUrlDecodeBias and
     * getUrlEvalPhoneme pick one of the two from the build type and serverGkid.
     */
    private static final String URL_EVAL = "https://app.eduapp.example/gkids/ai_serving/eval";
    private static final String URL_EVAL_TEST = "https://app-testfulllink.eduapp.example/gkids/ai_serving/eval";
    private static final String URL_DECODE_BIAS = "https://app.eduapp.example/gkids/ai_serving/decode_bias";
    private static final String URL_DECODE_BIAS_TEST = "https://app-testfulllink.eduapp.example/gkids/ai_serving/decode_bias";
    private static final String URL_EVAL_PHONEME = "https://app.eduapp.example/gkids/ai_serving/eval_phoneme";
    private static final String URL_EVAL_PHONEME_TEST = "https://app-testfulllink.eduapp.example/gkids/ai_serving/eval_phoneme";
    /**
     * A fixed production page; unlike getWebHost it does not follow switchUrl.
     */
    public static final String GKID_PROTOCOL = "https://www.eduapp.example/app/inner/announce/userprotocol.html";

    /**
     * Host of the app's H5 pages (GKID_PROTOCOL's), without scheme; the test host mirrors
     * TEST_FULL_LINK_URL's.
     */
    private static final String H5_HOST = "www.eduapp.example";
    /**
     * getH5Host returns this only in an eng build with serverGkid false.
     */
    private static final String H5_HOST_TEST = "www-testfulllink.eduapp.example";
    /**
     * Read from the build's config, so it stays the same whichever server switchUrl picks.
     */
    public static final String MALL_URL = BuildConfig.H5_WEB_PAGE_GROWING_STAR_MALL;
    /**
     * Built from the production H5_HOST when the class loads, so unlike getWebHost it stays on
     * production after switchUrl.
     */
    public static final String CHANGE_CLOTH_URL = "https://" + H5_HOST + "/app/inner/gilly_change_cloth.html";

    /**
     * Folders of the upload bucket that buildPresignFilename puts a file in.
     */
    public static final String FOLDER_OTHER = "other";
    public static final String FOLDER_CLIENTLOG = "clientlog";

    /**
     * The growing-star mall is the only mall; its orders are marked as made in the app.
     */
    private static final int MALL_ID = 1;
    private static final String MALL_ORIGIN = "app";

    /**
     * Base URL of retrofitWechat only; the app's own requests never resolve against it.
     */
    private static final String WECHAT_URL = "https://api.weixin.qq.com/";

    /**
     * True while the production server is active. The URL getters read it only in eng builds and
     * return production otherwise. switchUrl updates it together with the stored base URL.
     */
    private boolean serverGkid;

    /**
     * The build's flavor, sent with the feature config request and the client log.
     */
    public String flavor = BuildConfigHelper.FLAVOR;

    /**
     * Double-checked lazy creation. The lock is taken only while instance is still null, and the
     * second check stops two threads that both passed the first check from each building a client.
     */
    public static NetworkApi getInstance() {
        if (instance == null) {
            synchronized (NetworkApi.class) {
                if (instance == null) {
                    instance = new NetworkApi();
                }
            }
        }
        return instance;
    }

    /**
     * Builds both Retrofit instances right away, so App.getInstance() must already be usable: init
     * reads preferences and the cache directory from it.
     */
    public NetworkApi() {
        init();
    }

    private synchronized void init() {
        // A release build always starts on production. An eng build starts on whatever switchUrl
        // last stored, or on production when nothing is stored yet.
        String defaultUrl = BASE_URL;
        if (App.isEng()) {
            //eng环境
            defaultUrl = getDefaultUrl(App.getInstance());
        }
        initGkidRetrofit(defaultUrl);

        // Read separately from defaultUrl. switchUrl writes both values together, which keeps them
        // in step, and the default true matches getDefaultUrl's BASE_URL default.
        if (App.isEng()) {
            //eng环境
            serverGkid = SharedPreferencesHelper.getBoolean(App.getInstance(), "serverGkid", true);
        }else {
            serverGkid = true;
        }

        // Built after initGkidRetrofit so that okHttpClient already exists. It derives from that
        // client without UserAgentInterceptor, so the app's auth and device headers are not sent.
        // switchUrl rebuilds okHttpClient but not this instance, which keeps the client it was built with.
        OkHttpClient.Builder wechatClient = okHttpClient.newBuilder();
        // Only the user-agent interceptor is removed. The derived client keeps LogInterceptor, the
        // shared cache and the 10-second timeouts, so WeChat calls are stored as NetRequest rows
        // too.
        wechatClient.interceptors().removeIf(interceptor -> interceptor instanceof UserAgentInterceptor);
        retrofitWechat = new Retrofit.Builder()
                .baseUrl(WECHAT_URL)
                .client(wechatClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Rebuilds okHttpClient and retrofit for baseUrl; init and switchUrl call it. Because it is
     * public, calling it directly changes the server without touching serverGkid or the stored
     * URL, and the URL getters then disagree with the client.
     */
    public void initGkidRetrofit(String baseUrl) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        File httpCacheDir = new File(App.getInstance().getCacheDir(), "HttpCache");
        // 10 * 1024 * 1024 = 10,485,760 bytes of disk cache.
        int cacheSize = 10 * 1024 * 1024;
        // A rebuild reuses the existing Cache object, so a single Cache always manages the
        // HttpCache directory; only the first build opens one.
        Cache cache = okHttpClient != null ? okHttpClient.cache() : new Cache(httpCacheDir, cacheSize);
        // LogInterceptor is added before UserAgentInterceptor, which makes it the outer
        // interceptor. It stores the request before the auth headers are added, and it reads the
        // response body after the inner interceptor's timing has ended.
        okHttpClient = new OkHttpClient.Builder()
                .cache(cache)
                .retryOnConnectionFailure(true)
                .addInterceptor(new LogInterceptor())
                .addInterceptor(new UserAgentInterceptor())
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();

        // Gson converts the bodies and the RxJava2 adapter makes each service method return an
        // Observable, which every wrapper below depends on.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * The base URL that switchUrl last stored, or BASE_URL on a fresh install; init consults it
     * only in eng builds.
     */
    public String getDefaultUrl(Context context) {
        return SharedPreferencesHelper.getString(context, "defaultUrl", BASE_URL);
    }

    /**
     * A release build always gets production. An eng build follows serverGkid: after a single
     * switchUrl from a fresh install, serverGkid is false and URL_EVAL_TEST is returned.
     */
    public String getUrlEval(){
        if (!App.isEng()) {
            return URL_EVAL;
        }

        if (serverGkid) {
            return URL_EVAL;
        }else {
            return URL_EVAL_TEST;
        }
    }

    /**
     * Picks the endpoint by the same rule as getUrlEval.
     */
    public String getUrlDecodeBias(){
        if (!App.isEng()) {
            return URL_DECODE_BIAS;
        }

        if (serverGkid) {
            return URL_DECODE_BIAS;
        }else {
            return URL_DECODE_BIAS_TEST;
        }
    }

    /**
     * Picks the endpoint by the same rule as getUrlEval.
     */
    public String getUrlEvalPhoneme(){
        if (!App.isEng()) {
            return URL_EVAL_PHONEME;
        }

        if (serverGkid) {
            return URL_EVAL_PHONEME;
        }else {
            return URL_EVAL_PHONEME_TEST;
        }
    }

    /**
     * The H5 host without scheme, following the same server switch as getUrlEval.
     */
    public String getH5Host() {
        // Short-circuits, so a release build returns production without consulting serverGkid.
        if (!App.isEng() || serverGkid) {
            return H5_HOST;
        }
        return H5_HOST_TEST;
    }

    /**
     * getH5Host with the https scheme.
     */
    public String getWebHost() {
        return "https://" + getH5Host();
    }

    /**
     * Decides the direction from the stored URL, not from serverGkid. A stored BASE_URL, or
     * nothing stored, moves to TEST_FULL_LINK_URL; any other stored value moves to BASE_URL. From
     * a fresh install, the first call goes to test with serverGkid false and the second comes back
     * with true.
     */
    public void switchUrl(Context context) {
        String defaultUrl = getDefaultUrl(context);

        String baseUrl;
        boolean serverNow;

        if (BASE_URL.equals(defaultUrl)) {
            baseUrl = TEST_FULL_LINK_URL;
            serverNow = false;
        }else {
            baseUrl = BASE_URL;
            serverNow = true;
        }
        
        // The new state is applied in memory first, then the main client is rebuilt, then both
        // values are stored.
        this.serverGkid = serverNow;

        initGkidRetrofit(baseUrl);

        // Storing both values lets init restore the same server and serverGkid when an eng build
        // next starts.
        SharedPreferencesHelper.saveString(context, "defaultUrl", baseUrl);
        SharedPreferencesHelper.saveBoolean(context, "serverGkid", serverGkid);
    }

    /**
     * Application interceptor that stores a NetRequest row before each call and marks it
     * successful on a 2xx reply. It reads every response body fully into a String and hands on a
     * new body made from that text.
     */
    static class LogInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            // Tag the request with a random id so its stored log entry can be updated when it ends
            Long requestId = new Random().nextLong();
            // The tagged copy is what goes down the chain. Its tag travels with the response, and
            // ExceptionHandleFunction reads the id back from there on an HTTP error.
            Request request = chain.request();
            Request build = request.newBuilder()
                    .tag(requestId)
                    .build();

            Log.d(TAG, "" + chain.request().url().toString());
            // The parameters stored here are the string form of the body object, which is "null"
            // for a request without a body. Both end calls overwrite them with the body's text
            // from bodyToString.
            NetworkApi.startRequest(requestId, chain.request().url().toString(), chain.request().method(), "" + chain.request().body());
            // If the call throws, for example on no connection or a timeout, the exception leaves
            // here and the row keeps its start values, because ExceptionHandleFunction updates
            // rows only for HTTP errors.
            okhttp3.Response response = chain.proceed(build);
            // string() reads the body to the end and closes it, which is why a new body has to be
            // returned below.
            String body = response.body().string();

            // Takes the body from the request that this response answers.
            String parameters = bodyToString(response.request().body());
            // Only a 2xx reply is marked here. A non-2xx reply still goes on to Retrofit, which
            // raises HttpException for plain Observable types, and ExceptionHandleFunction then
            // marks the row failed.
            if (response.code() >= 200 && response.code() < 300) {
                NetworkApi.endRequestSuccess(requestId, body, parameters);
            }

            // The new body keeps the original content type; callers read this body because
            // string() has already consumed the original.
            return response.newBuilder()
                    .body(ResponseBody.create(response.body().contentType(), body))
                    .build();
        }
    }
    
    /**
     * This device's id: created once on first use (an upper-case random UUID) and persisted under
     * "android-udid".
     */
    public static String getUdid(Context context) {
        // On the first call nothing is stored, so a fresh upper-case UUID is made and saved. Later
        // calls return that same stored value.
        String udid = SharedPreferencesHelper.getString(context, "android-udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString().toUpperCase();
            SharedPreferencesHelper.saveString(context, "android-udid", udid);
        }
        return udid;
    }

    /**
     * Saves a row keyed by the interceptor's random id. Code 0, an empty response and start and
     * end both set to now are the values it keeps if neither end call follows.
     */
    public static void startRequest(Long requstId, String url, String method, String parameters) {
        // Logs the id so that start and end log lines for the same request can be matched.
        Log.d(TAG, "startRequest "+requstId);
        long currentTimeMillis = System.currentTimeMillis();

        String udid = getUdid(App.getInstance());
        NetRequest request = new NetRequest(
                requstId,
                udid,
                url,
                0,
                method,
                parameters,
                "",
                currentTimeMillis,
                currentTimeMillis,
                "",
                false,
                true
        );

        ManagerFactory.getInstance().getNetRequestManager().save(request);
    }

    /**
     * Overwrites the start time of a stored row and saves it again; an id with no stored row is
     * ignored.
     */
    public static void changeRequestStartTime(Long requstId, long startTime) {
        NetRequest query = ManagerFactory.getInstance().getNetRequestManager().query(requstId);
        if (query == null) {
            return;
        }

        query.setStart_time(startTime);

        ManagerFactory.getInstance().getNetRequestManager().saveOrUpdate(query);
        Log.d(TAG, "changeRequestStartTime " + new Gson().toJson(query));
    }

    /**
     * Writes the request body into an Okio buffer and decodes it as UTF-8. A null body gives an
     * empty string, and a write failure gives the fixed text below instead of throwing, so logging
     * cannot fail a call.
     */
    private static String bodyToString(final RequestBody request){
        try {
            final Buffer buffer = new Buffer();
            if (request != null)
                request.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

    /**
     * Completes the row for a 2xx reply and stores 200 as the code, whatever 2xx status came back.
     * An id with no stored row is ignored.
     */
    public static void endRequestSuccess(Long requstId, String body, String parameters) {
        Log.d(TAG, "endRequestSuccess "+requstId);
        NetRequest query = ManagerFactory.getInstance().getNetRequestManager().query(requstId);
        if (query == null) {
            return;
        }
        // Replaces the body's string form stored by startRequest with the body's text.
        query.setParameters(parameters);

        query.setEnd_time(System.currentTimeMillis());
        query.setResponse_body(body);
        query.setReq_success(true);
        query.setIs_network_fail(false);
        query.setCode(200);

        ManagerFactory.getInstance().getNetRequestManager().saveOrUpdate(query);
        // The full row, response body included, is logged only in debug builds; endRequestFail
        // logs its row in every build.
        if (BuildConfig.DEBUG) {
            Log.d(TAG, "endRequestSuccess "+new Gson().toJson(query));
        }
    }

    /**
     * Completes the row without a reason; ExceptionHandleFunction uses this form, so fail_reason
     * stays null for HTTP errors.
     */
    public static void endRequestFail(Long requstId, String body, int code, String parameters) {
        endRequestFail(requstId, body, code, parameters, null);
    }

    /**
     * failReason says why the call failed (an exception's class, a server message ...).
     */
    public static void endRequestFail(Long requstId, String body, int code, String parameters, String failReason) {
        Log.d(TAG, "endRequestFail "+requstId);
        NetRequest query = ManagerFactory.getInstance().getNetRequestManager().query(requstId);
        if (query == null) {
            return;
        }

        query.setParameters(parameters);

        query.setEnd_time(System.currentTimeMillis());
        query.setResponse_body(body);
        query.setReq_success(false);
        query.setCode(code);
        // The flag is false here as well: this path handles replies the server did send, not lost
        // connections.
        query.setIs_network_fail(false);
        query.setFail_reason(failReason);

        ManagerFactory.getInstance().getNetRequestManager().saveOrUpdate(query);
        Log.d(TAG, "endRequestFail "+new Gson().toJson(query));
    }

    /**
     * Decides whether to resubscribe. It does so only for the three connection-level exception
     * types, and only after blocking the current thread for 20 seconds inside the predicate. With
     * retry(3, ...) that allows up to four attempts and 60 seconds of waiting before the error
     * reaches ExceptionHandleFunction.
     */
    private static boolean retryPredicate(Throwable throwable) throws Exception {
        if (throwable instanceof TimeoutException || throwable instanceof UnknownHostException || throwable instanceof ConnectException) {
            Log.d(TAG, "retry");
            Thread.sleep(20000);
            return true;
        }
        return false;
    }

    /**
     * Like every request method here, the call is made on the io scheduler and errors reach the
     * subscriber already mapped by ExceptionHandleFunction. Only the phone number is sent, whereas
     * sendSmsV2 sends the whole request.
     */
    public Observable<SmsRsp> sendSms(SmsReq smsReq) {
        return retrofit.create(UserService.class)
                .sendSms(smsReq.phoneNo)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<SmsRsp>());
    }

    /**
     * Neither login overload stores its result; the caller has to pass the reply to saveLoginRsp
     * before requests carry the token.
     */
    public Observable<LoginRsp> login(LoginReq loginReq) {
        return retrofit.create(UserService.class)
                .login(loginReq)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<LoginRsp>());
    }

    public Observable<LoginRsp> phone(LoginReq loginReq) {
        return retrofit.create(UserService.class)
                .phone(loginReq)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<LoginRsp>());
    }

    /**
     * The same login endpoint name, chosen by the LoginWxReq type; its result is not stored
     * either.
     */
    public Observable<LoginRsp> login(LoginWxReq loginReq) {
        return retrofit.create(UserService.class)
                .login(loginReq)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<LoginRsp>());
    }

    public Observable<LoginRsp> bind_wechat(LoginWxReq loginReq) {
        return retrofit.create(UserService.class)
                .bind_wechat(loginReq)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<LoginRsp>());
    }

    /**
     * Sends this build's flavor.
     */
    public Observable<Config> getConfig(String device, int version) {
        // Uses the field flavor, so assigning that public field changes what later calls send.
        return getConfig(device, version, flavor);
    }

    public Observable<Config> getConfig(String device, int version, String flavor) {
        return retrofit.create(UserService.class)
                .getConfig(device, version, flavor)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<Config>());
    }

    /**
     * Clears the session only on this device through saveLoginRsp(null); no request is sent to the
     * server.
     */
    public void logout() {
        saveLoginRsp(App.getInstance(), null);
    }

    /**
     * Keeps three copies of the session in step: the static token read by UserAgentInterceptor,
     * App.loginRsp and the JSON in preferences. A null clears all three, so the next request
     * carries only the source header.
     */
    public void saveLoginRsp(Context context, LoginRsp loginRsp) {
        if (loginRsp == null) {
            token = null;
            SharedPreferencesHelper.saveString(context, "LoginRsp", null);
            App.getInstance().loginRsp = null;

            return;
        }
        // The next request from any thread picks up this token, because UserAgentInterceptor reads
        // the field on every request.
        token = loginRsp.getUser().getToken();
        App.getInstance().loginRsp = loginRsp;

        SharedPreferencesHelper.saveString(context, "LoginRsp", new Gson().toJson(loginRsp));
    }

    /**
     * Restores the token from the stored JSON but leaves App.loginRsp as it was, so the caller
     * decides whether to set it. Empty text, malformed JSON or a stored session without a user all
     * end in null, the last two through the catch.
     */
    public LoginRsp loadLoginRsp() {
        String loginRspJson = SharedPreferencesHelper.getString(App.getInstance(), "LoginRsp", null);
        if (!TextUtils.isEmpty(loginRspJson)) {
            try{
                LoginRsp loginRsp = new Gson().fromJson(loginRspJson, LoginRsp.class);
                token = loginRsp.getUser().getToken();
                return loginRsp;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The session is App's: these read App.loginRsp, which saveLoginRsp writes.
     */
    public boolean isLogin() {
        return App.getInstance().isLogin();
    }

    public LoginRsp getLoginRsp() {
        return App.getInstance().loginRsp;
    }

    public LoginRsp.ChildBean getChild() {
        return App.getInstance().getChild();
    }

    public LoginRsp.User getUser() {
        LoginRsp loginRsp = getLoginRsp();
        // Returns null when signed out; getUserID and getGkidNo build on this.
        return loginRsp == null ? null : loginRsp.getUser();
    }

    /**
     * The signed-in user's id, or null when signed out.
     */
    public String getUserID() {
        LoginRsp.User user = getUser();
        return user == null ? null : user.getId();
    }

    /**
     * The signed-in user's student number, or 0 when signed out.
     */
    public int getGkidNo() {
        LoginRsp.User user = getUser();
        return user == null ? 0 : user.getGkidno();
    }

    /**
     * The token the requests carry, or null when signed out.
     */
    public static String getToken() {
        return token;
    }

    /**
     * Inner interceptor that adds headers to each request on the main client and logs how long the
     * call took. It reads the static token on each request, so logging in or out takes effect
     * without rebuilding the client.
     */
    static class UserAgentInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder()
                    .addHeader("x_selnetix_source", "gkid");
            // The Authorization, device and version headers are added only while a token is set.
            if (token != null) {
                builder.addHeader("Authorization", "Bearer " + token);
                // The same id startRequest stores with the request log.
                builder.addHeader("X-Gkid-udid", getUdid(App.getInstance()));
                String systemVersion = Build.VERSION.RELEASE;
                if (systemVersion == null) {
                    systemVersion = "unknown";
                }

                String deviceName = Build.MODEL;
                if (deviceName == null) {
                    deviceName = "unknown";
                }

                String appVersion = "unknown";
                // If the package lookup throws, the version stays "unknown" and the exception is
                // dropped.
                try {
                    PackageInfo pInfo = App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0);
                    appVersion = pInfo.versionName;
                } catch (Exception e) {}

                builder.addHeader("X-Gkid-appVersion", appVersion);
                builder.addHeader("X-Gkid-systemVersion", systemVersion);
                builder.addHeader("X-Gkid-deviceName", deviceName);
            }

            // Measures only until proceed returns, which is before LogInterceptor, further out,
            // reads the body.
            long t1 = System.nanoTime();
            okhttp3.Response response = chain.proceed(builder.build());
            long t2 = System.nanoTime();
            LogManager.d(TAG, "response "+
                    response.request().url().toString()+
                    " *** "+
                    response.isSuccessful()+
                    ",  耗时:"+TimeUnit.NANOSECONDS.toMillis(t2-t1)+"ms");
            return response;
        }
    }

    /**
     * Merges five profile fields from a server reply into the cached child and saves the whole
     * session JSON again; the token and other fields are left unchanged. Does nothing when signed
     * out or when either child is null, and sends no request.
     */
    public void updateChildProfile(Context context, ChildProfile childProfile) {
        if (!App.getInstance().isLogin()) {
            return;
        }

        LoginRsp.ChildBean child = App.getInstance().loginRsp.getChild();
        ChildProfile.ChildBean newChild = childProfile.getChild();

        if (child == null || newChild == null) {
            return;
        }

        child.setAvatar(newChild.getAvatar());
        child.setGender(newChild.getGender());
        child.setBirthday(newChild.getBirthday());
        child.setEnglish_name(newChild.getEnglish_name());
        child.setSchool_age(newChild.getSchool_age());

        // The session is stored again in full, because preferences hold it as one JSON string.
        SharedPreferencesHelper.saveString(context, "LoginRsp", new Gson().toJson(App.getInstance().loginRsp));
    }

    public Observable<List<Card>> getCard(String studentId, int withSkill, int withBadge) {
        return retrofit.create(UserService.class)
                .getCard(studentId, withSkill, withBadge)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<List<Card>>());
    }

    public Observable<List<Schedule>> getSchedule(String studentId) {
        return retrofit.create(UserService.class)
                .getSchedule(studentId)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<List<Schedule>>());
    }

    public Observable<ChildProfile> getChildProfile() {
        return retrofit.create(UserService.class)
                .getChildProfile()
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ChildProfile>());
    }

    public Observable<LessonModule> getLessonModules(String classId) {
        return getLessonModules(classId, null);
    }

    /**
     * version is the app version asking; null leaves it out.
     */
    public Observable<LessonModule> getLessonModules(String classId, String version) {
        // The supported list tells the server which module kinds this client handles; the version
        // is set only when it is not null.
        LessonModulesReq lessonModulesReq = new LessonModulesReq(classId)
                .setSupported("reading-word", "reading-picture", "reading-quiz", "reading-video", "report", "homework")
                .setVersion(version);
        return retrofit.create(UserService.class)
                .getLessonModules(lessonModulesReq)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<LessonModule>());
    }

    public Observable<LessonUrl> getLessonUrl(String classId) {
        return retrofit.create(UserService.class)
                .getLessonUrl(classId)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<LessonUrl>());
    }

    public Observable<ResponseBody> courseReportDone(CourseReportDone req) {
        return retrofit.create(UserService.class)
                .courseReportDone(req)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    public Observable<List<Course>> getOngoingCourses() {
        return retrofit.create(UserService.class)
                .getOngoingCourses()
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<List<Course>>());
    }

    public Observable<List<Order>> getPurchased() {
        return retrofit.create(UserService.class)
                .getPurchased()
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<List<Order>>());
    }

    public Observable<List<ExpressInfo>> getExpressInfo(int orderId) {
        return retrofit.create(UserService.class)
                .getExpressInfo(orderId)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<List<ExpressInfo>>());
    }

    /**
     * Returns the whole Response, so Retrofit emits a non-2xx reply as a value rather than an
     * error. ExceptionHandleFunction never sees it, the NetRequest row keeps its start values, and
     * the caller must check the code.
     */
    public Observable<Response<ResponseBody>> uploadRecord(LessonRecorder recorder) {
        return retrofit.create(UserService.class)
                .uploadRecord(recorder)
                .subscribeOn(Schedulers.io())
                .retry(3, new Predicate<Throwable>() {
                    @Override
                    public boolean test(Throwable throwable) throws Exception {
                        // Applies the same test and 20-second wait as retryPredicate, written
                        // inline.
                        if (throwable instanceof TimeoutException || throwable instanceof UnknownHostException || throwable instanceof ConnectException) {
                            Log.d(TAG, "retry");
                            Thread.sleep(20000);
                            return true;
                        }
                        return false;
                    }
                })
                .onErrorResumeNext(new ExceptionHandleFunction<Response<ResponseBody>>());
    }

    /**
     * The record as a LessonBody, with the same retries as the LessonRecorder form. A reply that
     * is not 2xx arrives as an error.
     */
    public Observable<ResponseBody> uploadRecord(LessonBody lessonBody) {
        return retrofit.create(UserService.class)
                .uploadRecord(lessonBody)
                .subscribeOn(Schedulers.io())
                .retry(3, NetworkApi::retryPredicate)
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    public Observable<List<Address>> getAddress() {
        return retrofit.create(UserService.class)
                .getAddress()
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<List<Address>>());
    }

    public Observable<ResponseBody> addAddress(AddAddress addAddress) {
        return retrofit.create(UserService.class)
                .addAddress(addAddress)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    public Observable<ResponseBody> updateAddress(int addressId, UpdateAddress updataddress) {
        return retrofit.create(UserService.class)
                .updateAddress(addressId, updataddress)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    public Observable<ResponseBody> delAddress(int addressId) {
        return retrofit.create(UserService.class)
                .delAddress(addressId)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    public Observable<List<Clazz>> getClazz(String classId) {
        return retrofit.create(UserService.class)
                .getClazz(classId)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<List<Clazz>>());
    }

    public Observable<Homework> getHomework(String lessonId) {
        return retrofit.create(UserService.class)
                .getHomework(lessonId)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<Homework>());
    }

    /**
     * Each call makes a new upper-case UUID for the submission, so calling again for the same
     * lesson sends a different id.
     */
    public Observable<Response<Void>> homeworkSubmit(String lessonId, List<String> items) {
        return retrofit.create(UserService.class)
                .homeworkSubmit(new HomeworkSubmitReq(lessonId, UUID.randomUUID().toString().toUpperCase(), items))
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<Response<Void>>());
    }

    public Observable<WxOrderRsp> getWxOrder(WxOrderReq req) {
        return retrofit.create(UserService.class)
                .getWxOrder(req)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<WxOrderRsp>());
    }

    public Observable<WxPayNotifyRsp> getWxPayNotify(WxPayNotifyReq req) {
        return retrofit.create(UserService.class)
                .getWxPayNotify(req)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<WxPayNotifyRsp>());
    }

    /**
     * Takes the same WxOrderReq as getWxOrder but returns the raw body, which the caller parses.
     */
    public Observable<ResponseBody> getAlipayOrder(WxOrderReq req) {
        return retrofit.create(UserService.class)
                .getAlipayOrder(req)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    public Observable<AlipayNotifyRsp> getAlipayNotify(Map<String, String> notify) {
        return retrofit.create(UserService.class)
                .getAlipayNotify(notify)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<AlipayNotifyRsp>());
    }

    /**
     * Sends the fields only; the cached session changes only through updateChildProfile.
     */
    public Observable<ResponseBody> updateChildInfo(String imgUrl, String gender, String nickname, String birthday, String name, String kidSchoolAge) {
        return retrofit.create(UserService.class)
                .updateChildInfo(imgUrl, gender, nickname, birthday, name, kidSchoolAge)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    public Observable<List<Coupon>> getCoupons(String type) {
        return retrofit.create(UserService.class)
                .getCoupons(type)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<List<Coupon>>());
    }

    public Observable<List<Coupon>> getCourseCoupons(String cardId, int shapeId) {
        return retrofit.create(UserService.class)
                .getCourseCoupons(cardId, shapeId)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<List<Coupon>>());
    }

    public Observable<List<WeeklyReportRsp>> getWeeklyReports(int limit, int offset, String order) {
        return retrofit.create(UserService.class)
                .getWeeklyReports(limit, offset, order)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<List<WeeklyReportRsp>>());
    }

    public Observable<PictureBooks> getPictureBooks(String type, int year, int month, int day) {
        return retrofit.create(ClassService.class)
                .getPictureBooks(type, year, month, day)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<PictureBooks>());
    }

    public Observable<PictureBook> getPictureBook(String type, String bookId) {
        return retrofit.create(ClassService.class)
                .getPictureBook(type, bookId)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<PictureBook>());
    }

    public Observable<List<PictureBooks.PictureBooksBean>> getPictureHistory(String studentId, int withSkill, int withBadge) {
        return retrofit.create(ClassService.class)
                .getPictureHistory(studentId, withSkill, withBadge)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<List<PictureBooks.PictureBooksBean>>());
    }

    public Observable<PictureListRsp> getPictureList() {
        return retrofit.create(ClassService.class)
                .getPictureList()
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<PictureListRsp>());
    }

    public Observable<PictureRecordRsp> uploadPictureResult(PictureBookRecorder recorder) {
        return retrofit.create(ClassService.class)
                .uploadPictureResult(recorder)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<PictureRecordRsp>());
    }

    public Observable<ResponseBody> getNameCalling(String orderId) {
        return retrofit.create(GkidsService.class)
                .getNameCalling(orderId)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    public Observable<CourseListRsp> getCourseList() {
        return retrofit.create(GkidsService.class)
                .getCourseList()
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<CourseListRsp>());
    }

    public Observable<BannerRsp> getBanner() {
        return retrofit.create(GkidsService.class)
                .getBanner()
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<BannerRsp>());
    }

    public Observable<ClassAvailabilityRsp> classAvailability(int students_selected, int studentId, String date) {
        return retrofit.create(GkidsService.class)
                .classAvailability(students_selected, studentId, date)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ClassAvailabilityRsp>());
    }

    public Observable<SmartCourseRsp> getSmartTrialCourseList(SmartCourseReq req) {
        return retrofit.create(GkidsService.class)
                .getSmartTrialCourseList(req)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<SmartCourseRsp>());
    }

    public Observable<SmartCourseRsp> getSmartCourseList(SmartCourseReq req) {
        return retrofit.create(GkidsService.class)
                .getSmartCourseList(req)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<SmartCourseRsp>());
    }

    public Observable<PunchRsp> punch(PunchReq punchReq) {
        return retrofit.create(GkidsService.class)
                .punch(punchReq)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<PunchRsp>());
    }

    public Observable<CourseReport> getCourseReport(String lessonId) {
        return retrofit.create(GkidsService.class)
                .getCourseReport(lessonId)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<CourseReport>());
    }

    public Observable<EventTrackRsp> eventTrack(EventTrackReq eventTrackReq) {
        return retrofit.create(GkidsService.class)
                .eventTrack(eventTrackReq)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<EventTrackRsp>());
    }

    public Observable<ResponseBody> getLessonAsset(String url) {
        return retrofit.create(GkidsService.class)
                .getLessonAsset(url)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    public Observable<ResponseBody> getGillyConfig() {
        return retrofit.create(GkidsService.class)
                .getGillyConfig()
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    public Observable<FeatureRsp> getFeature(FeatureReq featureReq) {
        return retrofit.create(GkidsService.class)
                .getFeature(featureReq)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<FeatureRsp>());
    }

    public Observable<CourseTemplateRsp> getCourseTemplate(CourseTemplateReq req) {
        return retrofit.create(UserService.class)
                .getCourseTemplate(req)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<CourseTemplateRsp>());
    }

    public Observable<SpecRsp> getSpec(CourseTemplateReq req) {
        return retrofit.create(UserService.class)
                .getSpec(req)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<SpecRsp>());
    }

    /**
     * Full URLs go to UnityService as given. A Response is emitted for any HTTP code, as with
     * uploadRecord(LessonRecorder), so only connection and I/O failures arrive as errors here.
     */
    public Observable<Response<ResponseBody>> get(String url) {
        return retrofit.create(UnityService.class)
                .get(url)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<Response<ResponseBody>>());
    }

    public Observable<Response<ResponseBody>> post(String url, String json) {
        // Wraps the JSON text in a UTF-8 JSON body exactly as given; the text is not checked
        // before sending.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
        return retrofit.create(UnityService.class)
                .post(url, requestBody)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<Response<ResponseBody>>());
    }

    public Observable<ResponseBody> presignLog(PresignLogReq req) {
        return retrofit.create(PresignService.class)
                .presignLog(req)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    public Observable<ResponseBody> presignVideo(PresignVideoReq req) {
        return retrofit.create(PresignService.class)
                .presignVideo(req)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    public Observable<ResponseBody> presignVideoUrls(PresignVideoUrlReq req) {
        return retrofit.create(PresignService.class)
                .presignVideoUrls(req)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    public Observable<ResponseBody> videoUploadResult(VideoUploadResultReq req) {
        return retrofit.create(PresignService.class)
                .videoUploadResult(req)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    public Observable<ResponseBody> voiceUploadResult(VoiceUploadResultReq req) {
        return retrofit.create(PresignService.class)
                .voiceUploadResult(req)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    /**
     * Calls presignAvatar with a PresignAvatarReq; the reply is a list of string maps.
     */
    public Observable<List<Map<String, String>>> presignGeneral(PresignAvatarReq req) {
        return retrofit.create(PresignService.class)
                .presignAvatar(req)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<List<Map<String, String>>>());
    }

    /**
     * Goes through retrofitWechat, so no Authorization or device headers reach the third-party
     * host.
     */
    public Observable<WechatTokenRsp> getWechatAccessToken(String appId, String secret, String code, String grant_type) {
        return retrofitWechat.create(ThirdPartyService.class)
                .getWechatAccessToken(appId, secret, code, grant_type)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<WechatTokenRsp>());
    }

    public Observable<WechatUserInfo> getWechatUserInfo(String accessToken, String openId) {
        return retrofitWechat.create(ThirdPartyService.class)
                .getWechatUserInfo(accessToken, openId)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<WechatUserInfo>());
    }

    public Observable<SmsRsp> sendSmsV2(SmsReq smsReq) {
        return retrofit.create(UserService.class)
                .sendSmsV2(smsReq)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<SmsRsp>());
    }

    public Observable<ResponseBody> verifyCode(LoginReq loginReq) {
        return retrofit.create(UserService.class)
                .verifyCode(loginReq)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    public Observable<ResponseBody> isPhoneRegistered(PhoneRegisteredReq req) {
        return retrofit.create(UserService.class)
                .isPhoneRegistered(req)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    public Observable<BaseRsp> transferPhone(PhoneTransferReq req) {
        return retrofit.create(UserService.class)
                .transferPhone(req)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<BaseRsp>());
    }

    public Observable<ResponseBody> bind_push_cid(CIdReq req) {
        return retrofit.create(UserService.class)
                .bind_push_cid(req)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    public Observable<ResponseBody> userFeedback(UserFeedbackReq req) {
        return retrofit.create(UserService.class)
                .userFeedback(req)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    public Observable<WeekendQuizUserInfoRsp> getWeekendQuizUserInfo() {
        return retrofit.create(UserService.class)
                .getWeekendQuizUserInfo()
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<WeekendQuizUserInfoRsp>());
    }

    public Observable<WeekendQuizUserScheduleRsp> getWeekendQuizUserSchedule(String version) {
        return retrofit.create(UserService.class)
                .getWeekendQuizUserSchedule(version)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<WeekendQuizUserScheduleRsp>());
    }

    public Observable<ResponseBody> uploadWeekendQuizRecord(LessonBody lessonBody) {
        return retrofit.create(UserService.class)
                .uploadWeekendQuizRecord(lessonBody)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    public Observable<ResponseBody> uploadCourseQuiz(ScreenShotReq req) {
        return retrofit.create(UserService.class)
                .uploadCourseQuiz(req)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    public Observable<TeacherCourseRsp> getTeacherCourse(String childId, int offset, int limit) {
        return retrofit.create(UserService.class)
                .getTeacherCourse(childId, offset, limit)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<TeacherCourseRsp>());
    }

    public Observable<ShipmentsInfoRsp> getShipmentInfo(int purchaseId) {
        return retrofit.create(UserService.class)
                .getShipmentInfo(purchaseId)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ShipmentsInfoRsp>());
    }

    public Observable<ChangeDeliveryAddrRsp> puchaseChangeDeliveryAddr(int purchaseId, Address address) {
        return retrofit.create(UserService.class)
                .puchaseChangeDeliveryAddr(purchaseId, address)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ChangeDeliveryAddrRsp>());
    }

    public Observable<WxOrderRsp> getWxOrderExt(WxOrderExtReq req) {
        return retrofit.create(UserService.class)
                .getWxOrderExt(req)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<WxOrderRsp>());
    }

    public Observable<ResponseBody> getAlipayOrderExt(WxOrderExtReq req) {
        return retrofit.create(UserService.class)
                .getAlipayOrderExt(req)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    public Observable<WxPayNotifyRsp> getWxPayNotifyExt(WxPayNotifyReq req) {
        return retrofit.create(UserService.class)
                .getWxPayNotifyExt(req)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<WxPayNotifyRsp>());
    }

    public Observable<AlipayNotifyRsp> getAlipayNotifyExt(Map<String, String> notify) {
        return retrofit.create(UserService.class)
                .getAlipayNotifyExt(notify)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<AlipayNotifyRsp>());
    }

    public Observable<GillyStarRsp> getGillyStar() {
        return retrofit.create(UserService.class)
                .getGillyStar()
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<GillyStarRsp>());
    }

    public Observable<List<GillyStarHistory>> getGillyStarHistory(int page, int size) {
        return retrofit.create(UserService.class)
                .getGillyStarHistory(page, size)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<List<GillyStarHistory>>());
    }

    public Observable<GillySummaryRsp> getGillySummary() {
        return retrofit.create(UserService.class)
                .getGillySummary()
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<GillySummaryRsp>());
    }

    public Observable<RedDotStatus> getRedDotStatus() {
        return retrofit.create(UserService.class)
                .getRedDotStatus()
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<RedDotStatus>());
    }

    public Observable<DefaultHeaderInfoRsp> getDefaultHeaderInfo() {
        return retrofit.create(UserService.class)
                .getDefaultHeaderInfo()
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<DefaultHeaderInfoRsp>());
    }

    public Observable<GetGroupBuyRsp> getGroupBuy(String groupBuyId) {
        return retrofit.create(UserService.class)
                .getGroupBuy(groupBuyId)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<GetGroupBuyRsp>());
    }

    public Observable<QueryGroupBuyPlanRsp> getGroupBuyPlan(String origin, String category, String period) {
        return retrofit.create(UserService.class)
                .getGroupBuyPlan(origin, category, period)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<QueryGroupBuyPlanRsp>());
    }

    public Observable<List<Namings>> getNamings() {
        return retrofit.create(GkidsService.class)
                .getNamings()
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<List<Namings>>());
    }

    public Observable<List<AdvertiseRsp>> getAdvertise() {
        return retrofit.create(GkidsService.class)
                .getAdvertise()
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<List<AdvertiseRsp>>());
    }

    public Observable<FmAllRsp> fmListAll(int offset, int limit) {
        return retrofit.create(GkidsService.class)
                .fmListAll(offset, limit)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<FmAllRsp>());
    }

    public Observable<PunchResultsRsp> punchResults() {
        return retrofit.create(GkidsService.class)
                .punchResults()
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<PunchResultsRsp>());
    }

    public Observable<List<CorrectionRsp>> getCorrectionList(int offset, int limit) {
        return retrofit.create(GkidsService.class)
                .getCorrectionList(offset, limit)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<List<CorrectionRsp>>());
    }

    public Observable<CorrectionRsp> getCorrection(int requestId) {
        return retrofit.create(GkidsService.class)
                .getCorrection(requestId)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<CorrectionRsp>());
    }

    public Observable<ResponseBody> correctionReply(CorrectionReply correctionReply) {
        return retrofit.create(GkidsService.class)
                .correctionReply(correctionReply)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    public Observable<ResponseBody> thumb(ThumbReq thumbReq) {
        return retrofit.create(GkidsService.class)
                .thumb(thumbReq)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    public Observable<ResponseBody> userAck(UserAckReq userAckReq) {
        return retrofit.create(GkidsService.class)
                .userAck(userAckReq)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    public Observable<ShowerInfo> getShowerInfo() {
        return retrofit.create(GkidsService.class)
                .getShowerInfo()
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ShowerInfo>());
    }

    public Observable<ShowerRemain> getShowerRemain() {
        return retrofit.create(GkidsService.class)
                .getShowerRemain()
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ShowerRemain>());
    }

    public Observable<ShowerResultRsp> postShowerResult(ShowerResultReq req) {
        return retrofit.create(GkidsService.class)
                .postShowerResult(req)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ShowerResultRsp>());
    }

    public Observable<ResponseBody> postShowerShared(ShowerSharedReq req) {
        return retrofit.create(GkidsService.class)
                .postShowerShared(req)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    /**
     * Files are fetched past LogInterceptor, which rebuilds each body from its text, so that their
     * bytes arrive as served.
     */
    public Observable<ResponseBody> getFile(String url) {
        // A new client and Retrofit are built on every call. They share the main client's cache,
        // connection pool and UserAgentInterceptor, so the auth headers still go, but no
        // NetRequest row is stored for these fetches.
        OkHttpClient.Builder fileClient = okHttpClient.newBuilder();
        fileClient.interceptors().removeIf(interceptor -> interceptor instanceof LogInterceptor);
        return retrofit.newBuilder().client(fileClient.build()).build().create(GkidsService.class)
                .getFile(url)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ResponseBody>());
    }

    public Observable<MallInfoRsp> getMallInfo() {
        // The only mall id sent; every mall request here goes to that one mall.
        return retrofit.create(MallService.class)
                .getMallInfo(MALL_ID)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<MallInfoRsp>());
    }

    public Observable<MallNotificationRsp> getMallNotification() {
        return retrofit.create(MallService.class)
                .getMallNotification()
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<MallNotificationRsp>());
    }

    public Observable<ItemInfoRsp> getItemsInfo(List<String> itemIds) {
        return retrofit.create(MallService.class)
                .getItemsInfo(new ItemInfoReq(itemIds))
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<ItemInfoRsp>());
    }

    public Observable<CalculatePriceRsp> calculatePrice(List<CalculatePriceReq.ItemBean> items) {
        return retrofit.create(MallService.class)
                .calculatePrice(new CalculatePriceReq(items))
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<CalculatePriceRsp>());
    }

    /**
     * requestId is the orderRequestId calculatePrice answered for the same items.
     */
    public Observable<CreateAndPayRsp> createAndPay(String requestId, String deliveryName, String deliveryPhone,
                                                    String deliveryAddress, List<CalculatePriceReq.ItemBean> items) {
        // Every order is sent with MALL_ORIGIN together with the delivery fields and items as
        // given.
        return retrofit.create(MallService.class)
                .createAndPay(new CreateAndPayReq(MALL_ORIGIN, requestId, deliveryName, deliveryPhone, deliveryAddress, items))
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<CreateAndPayRsp>());
    }

    public Observable<MallDeliveryInfoRsp> getMallDeliveryInfo(String orderId) {
        return retrofit.create(MallService.class)
                .getMallDeliveryInfo(orderId)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<MallDeliveryInfoRsp>());
    }

    public Observable<MallOrderRsp> getMallOrder() {
        return retrofit.create(MallService.class)
                .getMallOrder()
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<MallOrderRsp>());
    }

    public Observable<StarRainHistoryRsp> getStarRainHistory() {
        return retrofit.create(MallService.class)
                .getStarRainHistory()
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<StarRainHistoryRsp>());
    }

    /**
     * page counts pages of size moments, from 0.
     */
    public Observable<MomentsInfoRsp> momentsInfo(String generalCourseId, int page, int size) {
        // Turns the page number into an offset, so page 2 with size 20 asks for items starting at
        // offset 40.
        return retrofit.create(MomentsService.class)
                .momentsInfo(new MomentsInfoReq(generalCourseId, page * size, size))
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<MomentsInfoRsp>());
    }

    public Observable<MomentsInfoRsp> momentsAll(int page, int size) {
        // Uses the same page-to-offset rule as momentsInfo.
        return retrofit.create(MomentsService.class)
                .momentsAll(page * size, size)
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<MomentsInfoRsp>());
    }

    public Observable<MomentsLikeRsp> momentsLike(String userCourseId, int momentsId) {
        return retrofit.create(MomentsService.class)
                .momentsLike(new MomentsLikeReq(userCourseId, momentsId))
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<MomentsLikeRsp>());
    }

    public Observable<MomentsLikeRsp> momentsDislike(String userCourseId, int momentsId) {
        // Sends the same request type as momentsLike; only the service method differs.
        return retrofit.create(MomentsService.class)
                .momentsDislike(new MomentsLikeReq(userCourseId, momentsId))
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(new ExceptionHandleFunction<MomentsLikeRsp>());
    }

    /**
     * The object name an upload gets in the bucket: folder/filename.
     */
    public String buildPresignFilename(String folder, String filename) {
        // For example FOLDER_CLIENTLOG with "a.log" gives "clientlog/a.log".
        return folder + "/" + filename;
    }

    /**
     * The text to show for a failed call: the fixed texts of ExceptionHandleFunction for a lost
     * connection or a timeout, otherwise the throwable's own message (the server's error body
     * once ExceptionHandleFunction has mapped it).
     */
    public static String getErrorMessage(Throwable throwable) {
        // Tests the raw exception types. After ExceptionHandleFunction these errors are
        // RuntimeExceptions and fall through to getMessage, which carries the same texts, so the
        // result is the same either way.
        if (throwable instanceof UnknownHostException || throwable instanceof ConnectException) {
            return "无法连接到服务器，请检查网络连接是否已打开";
        }
        if (throwable instanceof SocketTimeoutException) {
            return "服务器连接超时，请检查网络连接是否正常";
        }
        return throwable.getMessage();
    }

    /**
     * Shows getErrorMessage of a failed call on activity. Call it on the main thread.
     */
    public static void handleThrowable(Activity activity, Throwable throwable) {
        Toast.makeText(activity, getErrorMessage(throwable), Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps a failed call to an error the UI can show, and for HTTP errors also completes the
     * NetRequest row. It is non-static, so each instance holds the NetworkApi that made it. Errors
     * of any other kind pass through unchanged.
     */
    class ExceptionHandleFunction<T> implements Function<Throwable, Observable<T>> {

        @Override
        public Observable<T> apply(Throwable throwable) throws Exception {
            // A failed connection gets a fixed message, and the original exception is not kept as
            // the cause.
            if (throwable instanceof UnknownHostException || throwable instanceof ConnectException) {
                throwable = new RuntimeException("无法连接到服务器，请检查网络连接是否已打开");
                LogManager.d(TAG, "无法连接到服务器，请检查网络连接是否已打开");
            } else if (throwable instanceof HttpException) {
                String msg = null;
                try {

                    // msg is read first, so if reading the tag or updating the row fails
                    // afterwards, the catch still leaves the server's text in msg. On the main
                    // client this error body is the one LogInterceptor rebuilt from text.
                    msg = ((HttpException) throwable).response().errorBody().string();
                    LogManager.d(TAG, msg);
                    // The tag is the Long that LogInterceptor set. A request sent without that
                    // interceptor, as from getFile, makes toString or parseLong throw, and the
                    // catch skips the row update.
                    String stringReq = ((HttpException) throwable).response().raw().request().tag().toString();
                    Log.d(TAG, ((HttpException) throwable).code()+"");

                    String parameters = bodyToString(((HttpException) throwable).response().raw().request().body());
                    NetworkApi.endRequestFail(Long.parseLong(stringReq), msg, ((HttpException) throwable).code(), parameters);
                }catch(Exception ex){
                    LogManager.d(TAG, ex.toString());
                }
                // An empty or unreadable error body gives "unknown error".
                if (TextUtils.isEmpty(msg)) {
                    msg = "unknown error";
                }
                // The HttpException is kept as the cause, so a subscriber can still reach the
                // status code through getCause.
                throwable = new RuntimeException(msg, throwable);
            } else if (throwable instanceof SocketTimeoutException) {
                // A socket timeout is replaced the same way, also without a cause.
                throwable = new RuntimeException("服务器连接超时，请检查网络连接是否正常");
                LogManager.d(TAG, "服务器连接超时，请检查网络连接是否正常");
            }
            // The result is always an error: the mapping changes only what the subscriber sees and
            // never turns a failure into a value.
            return Observable.error(throwable);
        }
    }
}
