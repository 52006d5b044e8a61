/*
 * Keeps one shared picture-book record, built on PictureBookRecorder, that collects a listening or
 * a reading session and uploads it when the session ends. A start call fills in the schedule, the
 * child, a fresh upper-case UUID record id and the begin time, and opens a single session. The
 * matching end call stamps the end times, clears its flag and subscribes to uploadResult.
 * Listening and reading share the same record fields and currentSession, and each end call acts
 * only after its own start call.
 */
package com.fenratia.gkid.ui.picture;

import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.clazz.PictureBookRecorder;
import com.fenratia.gkid.network.clazz.PictureRecordRsp;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.utils.LogUtil;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PictureBookRecorderManager extends PictureBookRecorder {

    private static String TAG = "PictureBookRecorderManager";

    private static PictureBookRecorderManager instance;

    /**
     * Created lazily, with the null check repeated inside a lock on the class.
     */
    public static PictureBookRecorderManager getInstance() {
        if (instance == null) {
            synchronized(PictureBookRecorderManager.class) {
                if (instance==null) {
                    instance = new PictureBookRecorderManager();
                }
            }
        }
        return instance;
    }

    /**
     * The flags, the upload stream and the current session are transient, so Gson leaves them out
     * of toJson's output.
     */
    public transient boolean listening = false;

    public transient boolean reading = false;

    public transient Observable<PictureRecordRsp> uploadResult;

    {
        // The upload Observable is built once per instance from this recorder and switched to the
        // main thread; each end call subscribes to it again.
        uploadResult = NetworkApi.getInstance().uploadPictureResult(this)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private transient PictureBookRecorder.SessionsBean currentSession;

    private String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Counts a mouth opening on the first entry of the eval map's _$0 list, which only
     * startReading creates. Any exception along this chain, as when startListening has set the map
     * to null, is logged instead of thrown.
     */
    public void addMouthOpen() {
        try {
            getEval_map().get_$0().get(0).mouthOpen();
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
    }

    /**
     * Needs a prior start call, because only the start calls assign currentSession.
     */
    public void addResult(int pageIndex, String result) {
        currentSession.addResult(pageIndex, result);
    }

    public void startListening(String scheduleId) {
        if(!listening) {
            setSchedule_id(scheduleId);
            LoginRsp.ChildBean child = NetworkApi.getInstance().getChild();
            // With no current child the child id is an empty string.
            setChild_id(child==null?"":child.getId());
            setRecord_id(UUID.randomUUID().toString().toUpperCase());
            setBegin_time(System.currentTimeMillis());

            this.currentSession = new PictureBookRecorder.SessionsBean();
            // Replaces any earlier sessions, so the record holds just the one session opened here.
            sessions = new ArrayList<>();
            sessions.add(currentSession);

            setIs_complete(false);
            setEval_map(null);
            listening = true;
            LogUtil.d(TAG, "startListening");
        }
    }

    public void endListening() {

        // A second end call without a new start does nothing, so each start leads to at most one
        // subscription.
        if(listening) {
            setTime(System.currentTimeMillis());
            setEnd_time(System.currentTimeMillis());
            currentSession.setEnd_time(System.currentTimeMillis());
            listening = false;
            LogUtil.d(TAG, "endListening: " + toJson());

            uploadResult.subscribe(ListeningResultConsumer.INSTANCE, ListeningErrorConsumer.INSTANCE);
        }
    }

    public void startReading(String scheduleId) {
        if(!reading) {
            setSchedule_id(scheduleId);
            LoginRsp.ChildBean child = NetworkApi.getInstance().getChild();
            setChild_id(child==null?"":child.getId());
            setRecord_id(UUID.randomUUID().toString().toUpperCase());
            setBegin_time(System.currentTimeMillis());

            this.currentSession = new PictureBookRecorder.SessionsBean();
            sessions = new ArrayList<>();
            sessions.add(currentSession);

            PictureBookRecorder.EvalMapBean._$0Bean bean$0 = new PictureBookRecorder.EvalMapBean._$0Bean();
            List<PictureBookRecorder.EvalMapBean._$0Bean> beans$0 = new ArrayList<>();
            beans$0.add(bean$0);
            PictureBookRecorder.EvalMapBean evalMapBean = new PictureBookRecorder.EvalMapBean();
            evalMapBean.set_$0(beans$0);
            setEval_map(evalMapBean);

            setIs_complete(false);
            reading = true;
            LogUtil.d(TAG, "startReading");
        }
    }

    public void endReading() {
        if (reading) {
            setTime(System.currentTimeMillis());
            setEnd_time(System.currentTimeMillis());
            currentSession.setEnd_time(System.currentTimeMillis());
            reading = false;
            LogUtil.d(TAG, "endReading: " + toJson());
            // Reading results go to a new ReadingResultConsumer given this recorder; listening
            // uses a shared consumer instead.
            uploadResult.subscribe(new ReadingResultConsumer(this), ReadingErrorConsumer.INSTANCE);
        }
    }
}
