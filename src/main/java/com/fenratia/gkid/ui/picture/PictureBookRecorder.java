/*
 * Collects one picture-book listening or reading record for the current child and uploads it when
 * that activity ends. A start call resets the record fields, creates a fresh record id and a
 * single SessionsBean. addResult then appends star-rating items to that session, and the matching
 * end call stamps end times, marks the record complete, logs it as JSON and subscribes to the
 * upload built in the constructor. Listening and reading have separate flags but share the same
 * record fields and session, so a start of either replaces whatever was collected before. The
 * recorder is reached through getInstance as one lazily created shared object.
 */
package com.fenratia.gkid.ui.picture;

import android.util.Log;

import com.fenratia.gkid.App;
import com.fenratia.gkid.network.NetworkApi;
import com.fenratia.gkid.network.clazz.PictureRecordRsp;
import com.fenratia.gkid.network.user.LoginRsp;
import com.fenratia.gkid.ui.picture.read.PictureReadEvent;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class PictureBookRecorder {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built recorder to
     * other threads.
     */
    private static volatile PictureBookRecorder instance = null;
    private static String TAG = "PictureBookRecorder";

    /**
     * These non-static, non-transient fields, together with sessions, are what Gson writes in
     * toJson.
     */
    private boolean is_complete;
    private long end_time;
    private long time;
    private String record_id;
    private int schema_version = 1;
    private long begin_time;
    private String child_id;
    private String schedule_id;
    private ArrayList<SessionsBean> sessions;

    /**
     * transient keeps these out of the Gson output; currentSession is also the only entry of
     * sessions.
     */
    private transient SessionsBean currentSession;
    transient boolean listening = false;
    transient boolean reading = false;
    transient Observable<PictureRecordRsp> uploadResult;

    public PictureBookRecorder() {
        // The upload Observable is built once, with this recorder as its argument, and delivers on
        // the main thread; each end call subscribes to this same Observable.
        uploadResult = NetworkApi.getInstance()
                .uploadPictureResult(this)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static PictureBookRecorder getInstance() {
        // The second null check inside the lock stops two threads that both saw null from building
        // two instances.
        if (instance == null) {
            synchronized (PictureBookRecorder.class) {
                if (instance == null) {
                    instance = new PictureBookRecorder();
                }
            }
        }

        return instance;
    }

    public void startListening(String scheduleId) {
        // A second start while listening is ignored, so the first record and its results are kept.
        if (listening) {
            return;
        }
        setSchedule_id(scheduleId);
        LoginRsp.ChildBean child = App.getInstance().getChild();
        // With no logged-in child the record carries an empty child id.
        setChild_id(child == null ? "" : child.getId());
        // Each record gets a fresh random UUID in upper case.
        setRecord_id(UUID.randomUUID().toString().toUpperCase());
        setBegin_time(System.currentTimeMillis());
        currentSession = new SessionsBean();
        sessions = new ArrayList<>();
        sessions.add(currentSession);

        listening = true;

        Log.d(TAG, "startListening");
    }

    /**
     * Does nothing unless listening. The upload result is ignored and any error is logged.
     */
    public void endListening() {
        if (!listening) {
            return;
        }
        // time and end_time take separate clock readings, so they can differ by a millisecond.
        setTime(System.currentTimeMillis());
        setEnd_time(System.currentTimeMillis());
        setIs_complete(true);

        // The session's begin time was taken by its constructor in the start call, so the session
        // spans the whole record.
        currentSession.setEnd_time(System.currentTimeMillis());

        // The flag is cleared before the upload, so a new startListening can begin while the
        // upload is pending.
        listening = false;

        Log.d(TAG, "endListening: " + toJson());
        uploadResult.subscribe(rsp -> {

        }, throwable -> {
            Log.e(TAG, "endListening upload failed", throwable);
        });
    }

    public void startReading(String scheduleId) {
        // Same guard as startListening, but on the separate reading flag.
        if (reading) {
            return;
        }
        setSchedule_id(scheduleId);
        LoginRsp.ChildBean child = App.getInstance().getChild();
        setChild_id(child == null ? "" : child.getId());
        setRecord_id(UUID.randomUUID().toString().toUpperCase());
        setBegin_time(System.currentTimeMillis());
        currentSession = new SessionsBean();
        sessions = new ArrayList<>();
        sessions.add(currentSession);

        reading = true;

        Log.d(TAG, "startReading");
    }

    /**
     * Does nothing unless reading. A PictureReadEvent is posted only when the response rate is
     * above zero, and errors are logged.
     */
    public void endReading() {
        if (!reading) {
            return;
        }
        setTime(System.currentTimeMillis());
        setEnd_time(System.currentTimeMillis());
        setIs_complete(true);

        currentSession.setEnd_time(System.currentTimeMillis());

        reading = false;

        Log.d(TAG, "endReading: " + toJson());
        // schedule_id is read from the field when the response arrives, so a start call with
        // another schedule in between changes the id that is posted.
        uploadResult.subscribe(rsp -> {
            if (rsp.getRate() > 0) {
                EventBus.getDefault().post(new PictureReadEvent(
                        schedule_id, rsp.getRate()));
            }
        }, throwable -> {
            Log.e(TAG, "endReading upload failed", throwable);
        });
    }

    public void addResult(int value, String evalItem) {
        // Needs an earlier startListening or startReading, which creates currentSession.
        currentSession.addResult(value, evalItem);
    }

    private String toJson() {
        // Gson skips static and transient fields, so the output holds only the record data,
        // without the flags, the session reference or the Observable.
        return new Gson().toJson(this);
    }

    public boolean getIs_complete() {
        return is_complete;
    }

    public void setIs_complete(boolean is_complete) {
        this.is_complete = is_complete;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public int getSchema_version() {
        return schema_version;
    }

    public void setSchema_version(int schema_version) {
        this.schema_version = schema_version;
    }

    public long getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(long begin_time) {
        this.begin_time = begin_time;
    }

    public String getChild_id() {
        return child_id;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public String getSchedule_id() {
        return schedule_id;
    }

    public void setSchedule_id(String schedule_id) {
        this.schedule_id = schedule_id;
    }

    public ArrayList<SessionsBean> getSessions() {
        return sessions;
    }

    public void setSessions(ArrayList<SessionsBean> sessions) {
        this.sessions = sessions;
    }

    /**
     * One timed session of a record: session_id defaults to "PictureBookModule", begin_time is
     * taken at construction, and the session-level eval_list stays empty because only setEval_list
     * replaces it.
     */
    public static class SessionsBean {
        private String session_id = "PictureBookModule";
        private long begin_time;
        private long end_time;
        private ArrayList<ItemsBean> items;
        private ArrayList<?> eval_list;

        public SessionsBean() {
            setBegin_time(System.currentTimeMillis());
            items = new ArrayList<>();
            eval_list = new ArrayList<>();
        }

        /**
         * Each call adds one item that holds exactly one "StarNumber" evaluation stamped with the
         * current time. Example: addResult(3, "p1") adds {item: "p1", eval_list: [{eval:
         * "StarNumber", value: 3, time: now}]}.
         */
        public void addResult(int value, String evalItem) {
            ItemsBean.EvalListBean evalListBean = new ItemsBean.EvalListBean();
            evalListBean.setEval("StarNumber");
            evalListBean.setTime(System.currentTimeMillis());
            evalListBean.setValue(value);
            ItemsBean itemsBean = new ItemsBean();
            itemsBean.item = evalItem;
            itemsBean.eval_list = new ArrayList<>();
            itemsBean.eval_list.add(evalListBean);

            items.add(itemsBean);
        }

        public String getSession_id() {
            return session_id;
        }

        public void setSession_id(String session_id) {
            this.session_id = session_id;
        }

        public long getBegin_time() {
            return begin_time;
        }

        public void setBegin_time(long begin_time) {
            this.begin_time = begin_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public void setEnd_time(long end_time) {
            this.end_time = end_time;
        }

        public ArrayList<ItemsBean> getItems() {
            return items;
        }

        public void setItems(ArrayList<ItemsBean> items) {
            this.items = items;
        }

        public ArrayList<?> getEval_list() {
            return eval_list;
        }

        public void setEval_list(ArrayList<?> eval_list) {
            this.eval_list = eval_list;
        }

        /**
         * One evaluated item with its list of evaluations.
         */
        public static class ItemsBean {
            private String item;
            private ArrayList<EvalListBean> eval_list;

            public String getItem() {
                return item;
            }

            public void setItem(String item) {
                this.item = item;
            }

            public ArrayList<EvalListBean> getEval_list() {
                return eval_list;
            }

            public void setEval_list(ArrayList<EvalListBean> eval_list) {
                this.eval_list = eval_list;
            }

            public static class EvalListBean {
                private String eval; // 评级标准
                private long time; // 评级时间戳
                private int value; // 评分

                public int getValue() {
                    return value;
                }

                public void setValue(int value) {
                    this.value = value;
                }

                public long getTime() {
                    return time;
                }

                public void setTime(long time) {
                    this.time = time;
                }

                public String getEval() {
                    return eval;
                }

                public void setEval(String eval) {
                    this.eval = eval;
                }
            }
        }
    }
}
