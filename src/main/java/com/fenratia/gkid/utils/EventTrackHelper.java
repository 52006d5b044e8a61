/*
 * Records analytics events and uploads them to the server. add and its shortcuts build an
 * EventTrack on a single background executor, stamped with the time of the call, and save it to
 * the local database; addSync sends one event at once and saves it only if sending fails. In the
 * main app process a daemon thread sends up to 50 stored events every five minutes while the
 * network is up, and deletes them only after the server answers. The singleton is created lazily,
 * and its constructor is what starts that upload thread.
 */
package com.fenratia.gkid.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.fenratia.gkid.App;
import com.fenratia.gkid.database.ManagerFactory;
import com.fenratia.gkid.database.bean.EventTrack;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.gkid.EventTrackReq;
import com.fenratia.gkid.network.gkid.EventTrackRsp;
import com.fenratia.gkid.ui.base.BaseEvent;
import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventTrackHelper {
    private static final String TAG = "EventTrackHelper";
    /**
     * volatile so the double-checked locking in getInstance hands out a fully built object.
     */
    private static volatile EventTrackHelper instance;
    /**
     * One thread runs the database saves in the order they were submitted and keeps them off the
     * caller's thread.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds upload subscriptions that are still waiting for a result; keepDisposable adds entries
     * and releaseDisposable removes them.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    public static EventTrackHelper getInstance() {
        if (instance == null) {
            synchronized (EventTrackHelper.class) {
                if (instance == null) {
                    instance = new EventTrackHelper();
                }
            }
        }
        return instance;
    }

    private EventTrackHelper() {
        // Only the process whose name equals this package string starts the uploader, so other
        // processes of the app only store events; if the name lookup returns null, no uploader
        // starts either.
        if ("com.fenratia.gkid".equals(getProcessName(App.getInstance()))) {
            Thread thread = new Thread(uploadTask);
            thread.setDaemon(true);
            thread.start();
        }
    }

    public void addClick(String eventId) {
        // No event value is passed, so event_value is stored as null.
        add(EventType.Click.name(), eventId, null);
    }

    public void addView(String eventId) {
        add(EventType.View.name(), eventId, null);
    }

    public void addResult(String eventId, Object eventValue) {
        add(EventType.Result.name(), eventId, eventValue);
    }

    /**
     * The page given by baseEvent was shown.
     */
    public void addShow(String eventId, BaseEvent baseEvent) {
        // Recorded with type View, and baseEvent itself becomes the JSON event value.
        add(EventType.View.name(), eventId, baseEvent);
    }

    /**
     * eventValue is the event's own data; it is stored as JSON with the event, or not at all when
     * null.
     */
    public void add(String event_type, String event_id, Object eventValue){
        // The time is taken on the caller's thread, so it reflects when the event happened and not
        // when the executor reached it.
        final long timestamp = System.currentTimeMillis();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Any error is printed and the event is dropped; it never reaches the caller.
                try {
                    EventTrack eventTrack = newEventTrack(timestamp, event_type, event_id, eventValue);
                    ManagerFactory.getInstance().getEventTrackManager().save(eventTrack);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the event at once instead of with the next batch. If sending fails it is saved and
     * goes with a later batch.
     */
    public void addSync(String event_type, String event_id, Object eventValue) {
        final long timestamp = System.currentTimeMillis();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    EventTrack eventTrack = newEventTrack(timestamp, event_type, event_id, eventValue);
                    List<EventTrack> events = new ArrayList<>();
                    events.add(eventTrack);
                    EventTrackReq req = new EventTrackReq();
                    req.setEvents(convert(events));
                    final Disposable[] holder = new Disposable[1];
                    // If the result arrives before keepDisposable runs, releaseDisposable has
                    // already put a disposed marker in holder, so keepDisposable skips adding the
                    // finished subscription to the composite.
                    keepDisposable(holder, NetworkApi.getInstance().eventTrack(req).subscribe(rsp -> releaseDisposable(holder), throwable -> {
                        releaseDisposable(holder);
                        // The fallback save goes back onto the executor, so it stays in order with
                        // other saves instead of running on whichever thread delivers the error.
                        executor.submit(() -> ManagerFactory.getInstance().getEventTrackManager().save(eventTrack));
                    }));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only the timestamp comes from the moment of the call; login, device and network fields are
     * read when the executor runs this.
     */
    private EventTrack newEventTrack(long timestamp, String event_type, String event_id, Object eventValue) {
        EventTrack eventTrack = new EventTrack();
        eventTrack.setTimestamp(timestamp);
        eventTrack.setEvent_id(event_id);
        eventTrack.setEvent_type(event_type);
        // The app version is a fixed string literal, not read from the installed package.
        eventTrack.setApp_version("1.4.5");
        // Events from a logged-out user carry an empty gkidno.
        eventTrack.setGkidno(App.getInstance().isLogin() ? ""+App.getInstance().loginRsp.getUser().getGkidno() : "");
        eventTrack.setSource("Android");
        eventTrack.setPlatform(Build.MANUFACTURER + " " + Build.MODEL);
        eventTrack.setNetwork_type(NetworkUtils.networkType(App.getInstance()));
        // Gson turns the value into JSON, for example a map holding score 90 becomes {"score":90}.
        eventTrack.setEvent_value(eventValue == null ? null : new Gson().toJson(eventValue));
        return eventTrack;
    }

    Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            // Uploads pending events every five minutes while the network is available
            while (true) {
                try {
                    // Without a network the upload is skipped, but the five-minute sleep still
                    // happens.
                    if (NetworkUtils.isNetworkAvailable(App.getInstance())){
                        uploadEventTrack();
                    }
                    Thread.sleep(5*60*1000);
                } catch (Throwable t) {
                }
            }
        }
    };

    private void uploadEventTrack(){
        try {
            // At most 50 stored rows go per round: a backlog of 120 events needs three rounds of
            // 50, 50 and 20, five minutes apart, if each one succeeds.
            List<EventTrack> events = ManagerFactory.getInstance().getEventTrackManager().queryBuilder().limit(50).list();
            if (events!=null && events.size()>0) {
                EventTrackReq req = new EventTrackReq();
                req.setEvents(convert(events));
                final Disposable[] holder = new Disposable[1];
                Disposable disposable = NetworkApi.getInstance().eventTrack(req).subscribe(new Consumer<EventTrackRsp>() {
                    @Override
                    public void accept(EventTrackRsp rsp) throws Exception {
                        // Only the rows that were sent are deleted, so events saved in the
                        // meantime wait for the next round; on error nothing is deleted and the
                        // same rows are sent again later.
                        ManagerFactory.getInstance().getEventTrackManager().delete(events);
                        releaseDisposable(holder);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        releaseDisposable(holder);
                    }
                });
                keepDisposable(holder, disposable);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static String getProcessName(Context cxt) {
        // Matches this process's pid against the running app processes; returns null when the list
        // is null or has no match.
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * Copies every field one-to-one into request beans, keeping the list order.
     */
    private List<EventTrackReq.EventsBean> convert(List<EventTrack> list){
        List<EventTrackReq.EventsBean> eventsBeans = new ArrayList<>();
        for (EventTrack t:list){
            EventTrackReq.EventsBean eventsBean = new EventTrackReq.EventsBean();
            eventsBean.setApp_version(t.getApp_version());
            eventsBean.setEvent_id(t.getEvent_id());
            eventsBean.setEvent_type(t.getEvent_type());
            eventsBean.setGkidno(t.getGkidno());
            eventsBean.setNetwork_type(t.getNetwork_type());
            eventsBean.setPlatform(t.getPlatform());
            eventsBean.setSource(t.getSource());
            eventsBean.setTimestamp(t.getTimestamp());
            eventsBean.setEvent_value(t.getEvent_value());
            eventsBeans.add(eventsBean);
        }
        return eventsBeans;
    }

    private void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    /**
     * Both holder methods lock the helper, so checking and setting holder[0] cannot interleave
     * between the subscribing thread and the result thread. Only the first disposable put in a
     * holder is kept.
     */
    private synchronized void keepDisposable(Disposable[] holder, Disposable disposable) {
        if (holder[0] == null) {
            holder[0] = disposable;
            addDisposable(disposable);
        }
    }

    /**
     * The disposed marker is set even when holder was empty, so a later keepDisposable on the same
     * holder does nothing.
     */
    private synchronized void releaseDisposable(Disposable[] holder) {
        if (holder[0] != null) {
            compositeDisposable.delete(holder[0]);
        }
        holder[0] = Disposables.disposed();
    }


    /**
     * The add methods send name() of these constants as event_type; UnityLearningData has no
     * shortcut method here.
     */
    public enum EventType {
        Click,
        View,
        Result,
        UnityLearningData
    }

    /**
     * The add methods take event ids as plain strings and never check them against these
     * constants.
     */
    public enum EventId{
        Homepage,           /*首页*/
        GoToClass,          /*去上课*/
        BookStore,          /*每日亲子阅读Tab*/
        Profile,            /*我Tab*/
        PayExperience,       /*支付体验课*/
        PayClass,            /*支付正式课*/
        DailyStoreBook,         /*亲子阅读*/
        DailyStoreBookView,     /*亲子阅读页面发起view*/
        Footprint,              /*成长足迹*/
        ProfileWeekReport,      /*我Tab链接*/
        ClassTeacher,           /*正式课链接*/
        ClassSchedule,          /*课程Tab*/
        WechatFriend,           /*微信分享点击*/
        WechatTimeline,         /*微信朋友圈*/
        ReportShare,            /*周周报告分享*/
        CompleteViewAmyVideo,   /*Amy嗨喽完整观看*/
        ClickAmyVideo,          /*Amy嗨喽点击*/
        BannerScroll,           /*首页轮播图的滑动数*/
        ClickBanner1,           /*轮播图的点击数，index1*/
        ClickBanner2,           /*轮播图的点击数，index2*/
        ClickBanner3,           /*轮播图的点击数，index3*/
        ClassReportClick,           /*课程报告点击*/
        WeekReportClick,          /*周报告点击*/
        Eval,                   /*语音评测*/
        SpeakCorrect,           /*口语批改*/
        PreDownload,            /*课程预下载*/
        VideoUpload,            /*课程视频上传*/
        Show,                   /*页面展示*/
        ShortVideo,             /*短视频*/
        GuideLesson,            /*引导页去上课*/
        GuideGilly,             /*引导页Gilly*/
        GuideInvite,            /*引导页邀请*/
        Punch,                  /*打卡*/
        MallEntry,              /*商城入口*/
        GroupBuy,               /*拼团购买*/
        ClickTeacherCourse,     /*老师课程点击*/
        BindWechat,             /*绑定微信*/
        BindWechatCompleteCopy, /*绑定微信成功后复制*/
        BindWechatCompleteJump, /*绑定微信成功后跳转微信*/
        FollowWechatCopy,       /*关注公众号复制*/
        FollowWechatJump,       /*关注公众号跳转微信*/
        LLChangeBindMobileNO,   /*更换绑定手机号*/
        Change_Tele_NO_Result,  /*更换手机号结果*/
        PushArrived,            /*推送到达*/
        PushClicked,            /*推送点击*/
        FM_Audio_PlayPause,     /*FM暂停*/
        FM_Audio_PlayResume,    /*FM继续播放*/
        FM_Audio_Replay_Click,  /*FM循环模式点击*/
        StarGameHomeClick,                      /*星星雨首页点击*/
        StarGameStartCountTimeClick,            /*星星雨开始倒计时点击*/
        StarGameEndShareDerectClick,            /*星星雨结束直接分享点击*/
        StarGameMyWaitGainStarShareButtonClick, /*待领取星星分享按钮点击*/
        StarGamePosterShareToGroupClick,        /*星星雨海报分享到朋友圈*/
        StarGamePosterShareToPersonClick        /*星星雨海报分享给好友*/
    }
}
