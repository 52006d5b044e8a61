/*
 * Maps UploadInfo objects to rows of UPLOAD_INFO for greenDAO, the same way EventTrackDao does for
 * its table. bindValues fills statements, readKey and readEntity rebuild objects from a cursor,
 * and updateKeyAfterInsert stores the new row id. The four columns use ordinals 0 to 3, bind
 * indexes 1 to 4 and cursor offsets offset+0 to offset+3, and these must change together.
 */
package com.fenratia.gkid.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenratia.gkid.database.bean.UploadInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "UPLOAD_INFO".
*/
public class UploadInfoDao extends AbstractDao<UploadInfo, Long> {

    public static final String TABLENAME = "UPLOAD_INFO";

    /**
     * Properties of entity UploadInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The primary key is kept in column _id; the ordinals here are the cursor positions
         * readEntity uses.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Json = new Property(3, String.class, "json", false, "JSON");
    }


    public UploadInfoDao(DaoConfig config) {
        super(config);
    }
    
    public UploadInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id and TIMESTAMP are always set per row; an UploadInfo with no type or json is
        // stored with NULL in those columns.
        db.execSQL("CREATE TABLE " + constraint + "\"UPLOAD_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 1: timestamp
                "\"TYPE\" TEXT," + // 2: type
                "\"JSON\" TEXT);"); // 3: json
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"UPLOAD_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UploadInfo entity) {
        // Clears values left on a reused statement, since a null type or json below binds nothing.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id lets SQLite assign the key, which updateKeyAfterInsert then copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(4, json);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UploadInfo entity) {
        // Must bind exactly as the DatabaseStatement form above does.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(4, json);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public UploadInfo readEntity(Cursor cursor, int offset) {
        // With offset 0, columns 0 to 3 give id, timestamp, type and json. timestamp is read
        // without a null check because its column is NOT NULL.
        UploadInfo entity = new UploadInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // timestamp
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // json
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UploadInfo entity, int offset) {
        // Same offsets as the constructor form, applied to an existing object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTimestamp(cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setJson(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(UploadInfo entity, long rowId) {
        // Without this the stored object keeps a null id, and later update or delete calls have no
        // key to find its row by.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UploadInfo entity) {
        // A null entity gives null rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UploadInfo entity) {
        // True once the id is set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO write the new key back into the entity after insert.
        return true;
    }
    
}
