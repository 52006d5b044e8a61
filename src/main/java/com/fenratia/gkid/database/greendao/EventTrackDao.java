/*
 * Maps EventTrack objects to rows of EVENT_TRACK for greenDAO. bindValues fills insert and update
 * statements from an entity, readKey and both readEntity forms build or refill an entity from a
 * cursor row, and updateKeyAfterInsert copies the new row id back. For each column, four numbers
 * must agree: the Property ordinal, its place in CREATE TABLE, the bind index (ordinal plus one)
 * and the cursor offset (equal to the ordinal). Adding or moving a column means changing all four
 * together.
 */
package com.fenratia.gkid.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenratia.gkid.database.bean.EventTrack;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "EVENT_TRACK".
*/
public class EventTrackDao extends AbstractDao<EventTrack, Long> {

    public static final String TABLENAME = "EVENT_TRACK";

    /**
     * Properties of entity EventTrack.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set; the Java field id is stored in the column named
         * _id, not ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * long.class, not Long, matching the NOT NULL column and the cursor read without a null
         * check.
         */
        public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Event_id = new Property(2, String.class, "event_id", false, "EVENT_ID");
        public final static Property Event_type = new Property(3, String.class, "event_type", false, "EVENT_TYPE");
        public final static Property App_version = new Property(4, String.class, "app_version", false, "APP_VERSION");
        public final static Property Gkidno = new Property(5, String.class, "gkidno", false, "GKIDNO");
        public final static Property Source = new Property(6, String.class, "source", false, "SOURCE");
        public final static Property Platform = new Property(7, String.class, "platform", false, "PLATFORM");
        public final static Property Network_type = new Property(8, String.class, "network_type", false, "NETWORK_TYPE");
        public final static Property Event_value = new Property(9, String.class, "event_value", false, "EVENT_VALUE");
    }


    public EventTrackDao(DaoConfig config) {
        super(config);
    }
    
    public EventTrackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the call does nothing on a database that already has the table.
        // DaoMaster.OpenHelper.onCreate passes false, so a leftover table there makes the
        // statement fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ever larger row ids and never reuse those of deleted
        // rows. Only TIMESTAMP is NOT NULL; every text column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"EVENT_TRACK\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 1: timestamp
                "\"EVENT_ID\" TEXT," + // 2: event_id
                "\"EVENT_TYPE\" TEXT," + // 3: event_type
                "\"APP_VERSION\" TEXT," + // 4: app_version
                "\"GKIDNO\" TEXT," + // 5: gkidno
                "\"SOURCE\" TEXT," + // 6: source
                "\"PLATFORM\" TEXT," + // 7: platform
                "\"NETWORK_TYPE\" TEXT," + // 8: network_type
                "\"EVENT_VALUE\" TEXT);"); // 9: event_value
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // onUpgrade passes true, so dropping a table that was never made does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENT_TRACK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EventTrack entity) {
        // Clearing first matters when a statement is reused: a null field below binds nothing, so
        // without this the parameter would keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so SQLite assigns the next row id; a set id is
        // inserted as that key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Always bound, since a primitive cannot be null.
        stmt.bindLong(2, entity.getTimestamp());
 
        String event_id = entity.getEvent_id();
        // Each null string is skipped, leaving its parameter NULL. The bind index is the Property
        // ordinal plus one; for example, event_id has ordinal 2 and binds at 3.
        if (event_id != null) {
            stmt.bindString(3, event_id);
        }
 
        String event_type = entity.getEvent_type();
        if (event_type != null) {
            stmt.bindString(4, event_type);
        }
 
        String app_version = entity.getApp_version();
        if (app_version != null) {
            stmt.bindString(5, app_version);
        }
 
        String gkidno = entity.getGkidno();
        if (gkidno != null) {
            stmt.bindString(6, gkidno);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(7, source);
        }
 
        String platform = entity.getPlatform();
        if (platform != null) {
            stmt.bindString(8, platform);
        }
 
        String network_type = entity.getNetwork_type();
        if (network_type != null) {
            stmt.bindString(9, network_type);
        }
 
        String event_value = entity.getEvent_value();
        if (event_value != null) {
            stmt.bindString(10, event_value);
        }
    }

    /**
     * Same bindings for the platform SQLiteStatement type; keep both methods in step, since
     * greenDAO may use either.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EventTrack entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
 
        String event_id = entity.getEvent_id();
        if (event_id != null) {
            stmt.bindString(3, event_id);
        }
 
        String event_type = entity.getEvent_type();
        if (event_type != null) {
            stmt.bindString(4, event_type);
        }
 
        String app_version = entity.getApp_version();
        if (app_version != null) {
            stmt.bindString(5, app_version);
        }
 
        String gkidno = entity.getGkidno();
        if (gkidno != null) {
            stmt.bindString(6, gkidno);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(7, source);
        }
 
        String platform = entity.getPlatform();
        if (platform != null) {
            stmt.bindString(8, platform);
        }
 
        String network_type = entity.getNetwork_type();
        if (network_type != null) {
            stmt.bindString(9, network_type);
        }
 
        String event_value = entity.getEvent_value();
        if (event_value != null) {
            stmt.bindString(10, event_value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, which lets greenDAO look up a cached entity before building a
        // new one.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public EventTrack readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor. With offset 0, id is column 0
        // and event_value column 9; with offset 10 they are columns 10 and 19.
        EventTrack entity = new EventTrack(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // timestamp
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // event_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // event_type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // app_version
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // gkidno
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // source
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // platform
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // network_type
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // event_value
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EventTrack entity, int offset) {
        // Refills an existing object in place, column by column, with the same offsets as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTimestamp(cursor.getLong(offset + 1));
        entity.setEvent_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEvent_type(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setApp_version(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGkidno(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSource(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPlatform(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setNetwork_type(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEvent_value(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(EventTrack entity, long rowId) {
        // Writes the row id that SQLite gave the insert into the entity, so later update or delete
        // calls find its row. The returned value is the key greenDAO caches the entity under.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(EventTrack entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EventTrack entity) {
        // True once an id is set, either by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells greenDAO the entity has setters, so it may write values such as the new key back
        // into it.
        return true;
    }
    
}
