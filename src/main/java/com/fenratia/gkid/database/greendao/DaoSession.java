/*
 * Builds this session's three DAOs from the DaoConfig templates that DaoMaster registered, and
 * registers each DAO under its entity class so the generic session methods can find it. The
 * configs are kept on fields because clear needs them to empty each DAO's entity cache.
 */
package com.fenratia.gkid.database.greendao;

import com.fenratia.gkid.database.bean.EventTrack;
import com.fenratia.gkid.database.bean.NetRequest;
import com.fenratia.gkid.database.bean.UploadInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per table, each on its own copy of the DaoConfig that DaoMaster registered.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig netRequestDaoConfig;
    private final DaoConfig eventTrackDaoConfig;
    private final DaoConfig uploadInfoDaoConfig;

    private final NetRequestDao netRequestDao;
    private final EventTrackDao eventTrackDao;
    private final UploadInfoDao uploadInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so the shared template in daoConfigMap is not changed and this session gets its
        // own identity scope. A DAO class missing from the map makes get return null and this line
        // throw.
        netRequestDaoConfig = daoConfigMap.get(NetRequestDao.class).clone();
        // With IdentityScopeType.Session this sets up a per-session cache of loaded entities by
        // key; with None no cache is kept.
        netRequestDaoConfig.initIdentityScope(type);

        eventTrackDaoConfig = daoConfigMap.get(EventTrackDao.class).clone();
        eventTrackDaoConfig.initIdentityScope(type);

        uploadInfoDaoConfig = daoConfigMap.get(UploadInfoDao.class).clone();
        uploadInfoDaoConfig.initIdentityScope(type);

        netRequestDao = new NetRequestDao(netRequestDaoConfig, this);
        eventTrackDao = new EventTrackDao(eventTrackDaoConfig, this);
        uploadInfoDao = new UploadInfoDao(uploadInfoDaoConfig, this);

        registerDao(NetRequest.class, netRequestDao);
        registerDao(EventTrack.class, eventTrackDao);
        registerDao(UploadInfo.class, uploadInfoDao);
    }

    /**
     * Empties only the cached entities of the three DAOs; stored rows are untouched, so later
     * loads read fresh from the database.
     */
    public void clear() {
        netRequestDaoConfig.clearIdentityScope();
        eventTrackDaoConfig.clearIdentityScope();
        uploadInfoDaoConfig.clearIdentityScope();
    }

    public NetRequestDao getNetRequestDao() {
        return netRequestDao;
    }

    public EventTrackDao getEventTrackDao() {
        return eventTrackDao;
    }

    public UploadInfoDao getUploadInfoDao() {
        return uploadInfoDao;
    }

}
