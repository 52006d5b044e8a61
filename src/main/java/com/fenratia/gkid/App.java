package com.fenratia.gkid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.danikula.videocache.HttpProxyCacheServer;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.utils.AppHelper;
import com.fenratia.gkid.utils.BuildConfigHelper;
import com.fenratia.gkid.utils.EventTrackHelper;
import com.fenratia.gkid.utils.GkidIntentService;
import com.fenratia.gkid.utils.LogUploader;
import com.fenratia.gkid.utils.LogUtil;
import com.fenratia.gkid.utils.NetworkChangeReceiver;
import com.fenratia.gkid.utils.VideoProcessingUtil;
import com.fenratia.gkid.utils.VideoProxyHelper;
import com.fenratia.gkid.widget.NetworkAlertView;
import com.fenratia.media.logic.MusicPlayerContract;
import com.fenratia.media.logic.MusicPlayerPresenter;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.schedulers.Schedulers;

/**
 * The Application the manifest names: sets going what the rest of the program waits for.
 */
public class App extends Application {

    public static final String WECHAT_APP_ID = "wx6f1a2b3c4d5e6f70";
    public static final String WECHAT_APP_SECRET = "d4c3b2a1f0e9d8c7b6a5f4e3d2c1b0a9";

    private static App instance;

    /** The signed-in user, null when signed out; written by NetworkApi.saveLoginRsp. */
    public LoginRsp loginRsp;
    /** The activity in the foreground, or null. */
    public Activity topActivity;

    private IWXAPI iwxapi;

    public static App getInstance() {
        return instance;
    }

    public static boolean isEng() {
        return AppHelper.isEng();
    }

    public static HttpProxyCacheServer getProxy(Context context) {
        VideoProxyHelper helper = VideoProxyHelper.getInstance();
        if (helper.getProxy() == null) {
            helper.init(context, 512);
        }
        return helper.getProxy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppHelper.setmInstance(this);
        FileDownloader.setup(this);
        BuildConfigHelper.init(BuildConfig.DEBUG, BuildConfig.APPLICATION_ID, BuildConfig.BUILD_TYPE, BuildConfig.FLAVOR,
                BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME, BuildConfig.FLAVOR_market, BuildConfig.FLAVOR_mode);
        // the client log (files/log, LogManager) and the logcat file (external cache, LogUploader)
        LogUtil.openLog2(this);
        LogUtil.openLog(this);
        iwxapi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true);
        iwxapi.registerApp(WECHAT_APP_ID);
        loginRsp = NetworkApi.getInstance().loadLoginRsp();
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        NetworkAlertView.startMonitor();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (topActivity == activity) {
                    topActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        GkidIntentService.register();
        // the ffmpeg binary that read-along videos are made with
        VideoProcessingUtil.initFFMpeg();
        // starts the five-minute upload of tracked events
        EventTrackHelper.getInstance();
        // the request log of the last run (blocking, so off the main thread)
        Schedulers.io().scheduleDirect(LogUploader::uploadAPIStatictics);
    }

    public boolean isLogin() {
        return loginRsp != null;
    }

    public LoginRsp.ChildBean getChild() {
        return loginRsp == null ? null : loginRsp.getChild();
    }

    public IWXAPI getIwxapi() {
        return iwxapi;
    }

    /** Binds PlaybackService for the FM screen; it lives with the app, so playback outlasts the screen. */
    private MusicPlayerPresenter fmPresenter;

    /**
     * The first call binds the service (the screen gets onPlaybackServiceBound(service, true) and loads
     * the list); later calls hand the bound service to the new screen (false: it keeps what plays).
     */
    public void startFM(Activity activity) {
        if (fmPresenter == null) {
            fmPresenter = new MusicPlayerPresenter(getApplicationContext(), (MusicPlayerContract.View) activity);
            fmPresenter.subscribe();
        } else {
            fmPresenter.setView((MusicPlayerContract.View) activity);
        }
    }

    /** The FM screen closed while playing: forget it, keep the service and the playback. */
    public void clearFmView() {
        if (fmPresenter != null) {
            fmPresenter.setView(null);
        }
    }

    /** Unbinds and stops PlaybackService, which releases the player. */
    public void stopFm() {
        if (fmPresenter != null) {
            fmPresenter.unsubscribe();
            fmPresenter = null;
        }
    }
}
