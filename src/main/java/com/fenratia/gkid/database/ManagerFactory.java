/*
 * Lazily opens one greenDAO session on the app database and lazily wraps each table's DAO in a
 * BaseManager, caching each so every caller shares the same objects. getInstance uses
 * double-checked locking. The session and manager getters all lock the factory instance, so the
 * first call to any getter opens the database and later calls reuse it.
 */
package com.fenratia.gkid.database;

import android.content.Context;

import com.fenratia.gkid.App;
import com.fenratia.gkid.database.bean.EventTrack;
import com.fenratia.gkid.database.bean.NetRequest;
import com.fenratia.gkid.database.bean.UploadInfo;
import com.fenratia.gkid.database.greendao.DaoMaster;
import com.fenratia.gkid.database.greendao.DaoSession;

/**
 * Opens the app database on first use and hands out one manager per table. The forms without a
 * Context use the App.
 */
public class ManagerFactory {
    private static final String DB_NAME = "gkid.db";
    /**
     * volatile makes the unlocked read in getInstance see a fully built factory.
     */
    private static volatile ManagerFactory instance;

    /**
     * Null until the first manager getter runs; all three managers then take their DAOs from this
     * one session.
     */
    private DaoSession daoSession;
    private BaseManager<NetRequest, Long> netRequestManager;
    private BaseManager<EventTrack, Long> eventTrackManager;
    private BaseManager<UploadInfo, Long> uploadInfoManager;

    public static ManagerFactory getInstance() {
        // The unlocked first check skips the lock once the factory is set. The second check inside
        // the lock stops two racing threads from each building a factory.
        if (instance == null) {
            synchronized (ManagerFactory.class) {
                if (instance == null) {
                    instance = new ManagerFactory();
                }
            }
        }
        return instance;
    }

    private synchronized DaoSession getDaoSession(Context context) {
        // Only the first call uses its context; later calls return the open session whatever
        // context they pass.
        if (daoSession == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context.getApplicationContext(), DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }

    public synchronized BaseManager<NetRequest, Long> getNetRequestManager(Context context) {
        if (netRequestManager == null) {
            netRequestManager = new BaseManager<>(getDaoSession(context).getNetRequestDao());
        }
        return netRequestManager;
    }

    public BaseManager<NetRequest, Long> getNetRequestManager() {
        return getNetRequestManager(App.getInstance());
    }

    public synchronized BaseManager<EventTrack, Long> getEventTrackManager() {
        if (eventTrackManager == null) {
            eventTrackManager = new BaseManager<>(getDaoSession(App.getInstance()).getEventTrackDao());
        }
        return eventTrackManager;
    }

    public synchronized BaseManager<UploadInfo, Long> getUploadInfoManager(Context context) {
        if (uploadInfoManager == null) {
            uploadInfoManager = new BaseManager<>(getDaoSession(context).getUploadInfoDao());
        }
        return uploadInfoManager;
    }
}
