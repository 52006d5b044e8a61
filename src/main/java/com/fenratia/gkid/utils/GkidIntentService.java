/*
 * Handles callbacks from the igexin push SDK. register() starts the SDK with GkidPushService and
 * names this class as the receiver, after which the SDK calls the on* methods. A pass-through
 * payload is turned into a string and handed to H5NativeInteraction once MainActivity exists;
 * otherwise MainActivity is launched with it after a delay. A new client id is reported to the
 * server with a persisted device id, the app version and, when logged in, the user number.
 * Notification arrival and clicks are logged and recorded as tracking events through addPushEvent.
 */
package com.fenratia.gkid.utils;

import ai.selnetix.gogokidz.UnityPlayerBaseActivity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.fenratia.gkid.utils.JsonUtils;

import com.fenratia.gkid.App;
import com.fenratia.gkid.eventtrack.PushEvent;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.user.CIdReq;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.ui.base.BaseActivity;
import com.fenratia.gkid.ui.base.H5NativeInteraction;
import com.fenratia.gkid.ui.main.MainActivity;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import io.reactivex.functions.Consumer;

import java.util.UUID;

public class GkidIntentService extends GTIntentService {
    private static final String TAG = "PushUtil";

    public static final int DEFAULT_VALUE = 0;
    private static int count = DEFAULT_VALUE;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the service, and
     * delayed payload launches run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Initialization comes before registering the intent service, so the SDK is running when it
     * learns which class receives callbacks.
     */
    public static void register() {
        LogUtil.d(TAG, "register");

        // 推送
        PushManager.getInstance().initialize(App.getInstance(), GkidPushService.class);
        PushManager.getInstance().registerPushIntentService(App.getInstance(), GkidIntentService.class);
    }

    /**
     * Sends a push tracking event to the top activity's own addEvent when that activity is a
     * BaseActivity or UnityPlayerBaseActivity. In every other case, including no top activity, it
     * goes straight to the EventTrackHelper singleton. arg1 is the event type name and arg2 the
     * event id name.
     */
    public void addPushEvent(String arg1, String arg2, GTNotificationMessage msg) {
        Activity activity = App.getInstance().topActivity;
        PushEvent eventValue = new PushEvent(msg.getTaskId(), msg.getMessageId(), msg.getClientId());

        if (activity != null) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).addEvent(arg1, arg2, eventValue);
            } else if (activity instanceof UnityPlayerBaseActivity) {
                ((UnityPlayerBaseActivity) activity).addEvent(arg1, arg2, eventValue);
            } else {
                EventTrackHelper.getInstance().add(arg1, arg2, eventValue);
            }
        } else {
            EventTrackHelper.getInstance().add(arg1, arg2, eventValue);
        }
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {

        // 透传消息的处理，
        byte[] payload = msg.getPayload();

        // Decodes with the platform default charset.
        String data = new String(payload);

        LogUtil.d(TAG, data);

        // When MainActivity already exists, the payload is parsed in place. Otherwise the app is
        // brought up through MainActivity with the raw text.
        if (MainActivity.isCreated) {
            H5NativeInteraction.parse(context, data);
        } else {
            final String text = data;
            // After 3000 ms the payload is launched from whatever activity is on top. If no
            // activity is on top at that moment, the payload is dropped.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity topActivity = App.getInstance().topActivity;
                    if (topActivity != null) {
                        MainActivity.launch(topActivity, text);
                    }
                }
            }, 3000);
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtil.d(TAG, "onReceiveClientId -> " + "clientid = " + clientid);

        String os = "" + Build.VERSION.RELEASE;
        String model = "" + Build.MODEL;

        // 上报cid
        String app_version = null;
        // If the package lookup fails, app_version stays null and is sent as null.
        try {
            app_version = App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0).versionName;
        } catch (Exception ex) {
        }

        LoginRsp loginRsp = NetworkApi.getInstance().getLoginRsp();

        // The device id is created once as an upper-cased random UUID and saved, so every later
        // client id is reported with the same device id.
        String udid = SharedPreferencesHelper.getString(App.getInstance(), "android-udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString().toUpperCase();
            SharedPreferencesHelper.saveString(App.getInstance(), "android-udid", udid);
        }

        CIdReq req = new CIdReq();
        req.setApp_channel("huaweiUser");
        req.setApp_type("android");
        req.setApp_version(app_version);
        req.setPush_cid(clientid);
        req.setDevice_id(udid);
        // Without a login response the request carries no user number.
        if (loginRsp != null) {
            req.setGkidno("" + loginRsp.getUser().getGkidno());
        }
        // The success and error results are both discarded; the binding is fire-and-forget, and a
        // failure is not retried here.
        NetworkApi.getInstance().bind_push_cid(req)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object response) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        LogUtil.d(TAG, JsonUtils.startBuilder("onNotificationMessageArrived -> appid = ").append(msg.getAppid())
                .append("\ntaskid = ").append(msg.getTaskId())
                .append("\nmessageid = ").append(msg.getMessageId())
                .append("\npkg = ").append(msg.getPkgName())
                .append("\ncid = ").append(msg.getClientId())
                .append("\ntitle = ").append(msg.getTitle())
                .append("\ncontent = ").append(msg.getContent())
                .toString());

        // Arrival is recorded as a View-type PushArrived event.
        addPushEvent(EventTrackHelper.EventType.View.name(), EventTrackHelper.EventId.PushArrived.name(), msg);
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        LogUtil.d(TAG, JsonUtils.startBuilder("onNotificationMessageClicked -> appid = ").append(msg.getAppid())
                .append("\ntaskid = ").append(msg.getTaskId())
                .append("\nmessageid = ").append(msg.getMessageId())
                .append("\npkg = ").append(msg.getPkgName())
                .append("\ncid = ").append(msg.getClientId())
                .append("\ntitle = ").append(msg.getTitle())
                .append("\ncontent = ").append(msg.getContent())
                .toString());

        // A click is recorded as a Click-type PushClicked event.
        addPushEvent(EventTrackHelper.EventType.Click.name(), EventTrackHelper.EventId.PushClicked.name(), msg);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }
}
