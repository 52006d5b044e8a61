/*
 * Maps NetRequest entities to rows of the NET_REQUEST SQLite table for greenDAO. The static
 * createTable and dropTable build and remove the table. The bindValues pair writes an entity's
 * fields into a statement, and readKey and the readEntity pair turn a cursor row back into fields.
 * Both directions depend on one fixed column order, from _id at index 0 to FAIL_REASON at 13,
 * which Properties, the CREATE TABLE text, the bind positions and the cursor offsets all share.
 * After an insert, the generated row id is written back into the entity as its key.
 */
package com.fenratia.gkid.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenratia.gkid.database.bean.NetRequest;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NET_REQUEST".
*/
public class NetRequestDao extends AbstractDao<NetRequest, Long> {

    /**
     * The same name is repeated as a quoted literal in the CREATE and DROP statements, so renaming
     * the table means changing those strings as well.
     */
    public static final String TABLENAME = "NET_REQUEST";

    /**
     * Properties of entity NetRequest.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal. That ordinal is the cursor offset
         * used in readEntity and is one less than the bind position used in bindValues. The
         * boolean marks Id as the primary key, and the last argument is the SQL column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Udid = new Property(1, String.class, "udid", false, "UDID");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        /**
         * Code, Req_success and Is_network_fail are primitives, so their columns are declared NOT
         * NULL and bindValues binds them unconditionally.
         */
        public final static Property Code = new Property(3, int.class, "code", false, "CODE");
        public final static Property Method = new Property(4, String.class, "method", false, "METHOD");
        public final static Property Parameters = new Property(5, String.class, "parameters", false, "PARAMETERS");
        public final static Property Response_body = new Property(6, String.class, "response_body", false, "RESPONSE_BODY");
        public final static Property Start_time = new Property(7, Long.class, "start_time", false, "START_TIME");
        public final static Property End_time = new Property(8, Long.class, "end_time", false, "END_TIME");
        public final static Property Network_type = new Property(9, String.class, "network_type", false, "NETWORK_TYPE");
        public final static Property Req_success = new Property(10, boolean.class, "req_success", false, "REQ_SUCCESS");
        public final static Property Is_network_fail = new Property(11, boolean.class, "is_network_fail", false, "IS_NETWORK_FAIL");
        public final static Property Request_id = new Property(12, String.class, "request_id", false, "REQUEST_ID");
        public final static Property Fail_reason = new Property(13, String.class, "fail_reason", false, "FAIL_REASON");
    }


    public NetRequestDao(DaoConfig config) {
        super(config);
    }
    
    public NetRequestDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, calling this on a database that already has the table does
        // nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it the SQLite rowid alias, which is why
        // updateKeyAfterInsert can store the insert's rowId as the entity id.
        db.execSQL("CREATE TABLE " + constraint + "\"NET_REQUEST\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UDID\" TEXT," + // 1: udid
                "\"URL\" TEXT," + // 2: url
                "\"CODE\" INTEGER NOT NULL ," + // 3: code
                "\"METHOD\" TEXT," + // 4: method
                "\"PARAMETERS\" TEXT," + // 5: parameters
                "\"RESPONSE_BODY\" TEXT," + // 6: response_body
                "\"START_TIME\" INTEGER," + // 7: start_time
                "\"END_TIME\" INTEGER," + // 8: end_time
                "\"NETWORK_TYPE\" TEXT," + // 9: network_type
                "\"REQ_SUCCESS\" INTEGER NOT NULL ," + // 10: req_success
                "\"IS_NETWORK_FAIL\" INTEGER NOT NULL ," + // 11: is_network_fail
                "\"REQUEST_ID\" TEXT," + // 12: request_id
                "\"FAIL_REASON\" TEXT);"); // 13: fail_reason
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false, dropping a table that does not exist raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NET_REQUEST\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NetRequest entity) {
        // Clearing first resets all 14 positions to NULL, so a null field that is left unbound
        // cannot keep a value bound for a previous entity if the statement is reused.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves position 1 NULL, so on insert SQLite assigns the rowid itself.
            stmt.bindLong(1, id);
        }
 
        String udid = entity.getUdid();
        if (udid != null) {
            stmt.bindString(2, udid);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
        stmt.bindLong(4, entity.getCode());
 
        String method = entity.getMethod();
        if (method != null) {
            stmt.bindString(5, method);
        }
 
        String parameters = entity.getParameters();
        if (parameters != null) {
            stmt.bindString(6, parameters);
        }
 
        String response_body = entity.getResponse_body();
        if (response_body != null) {
            stmt.bindString(7, response_body);
        }
 
        // Example: with start_time null, position 8 stays NULL, and readEntity later gets null
        // back through isNull(offset + 7).
        Long start_time = entity.getStart_time();
        if (start_time != null) {
            stmt.bindLong(8, start_time);
        }
 
        Long end_time = entity.getEnd_time();
        if (end_time != null) {
            stmt.bindLong(9, end_time);
        }
 
        String network_type = entity.getNetwork_type();
        if (network_type != null) {
            stmt.bindString(10, network_type);
        }
        // Booleans are stored as 1 or 0 in INTEGER columns, and readEntity turns any nonzero value
        // back into true.
        stmt.bindLong(11, entity.getReq_success() ? 1L: 0L);
        stmt.bindLong(12, entity.getIs_network_fail() ? 1L: 0L);
 
        String request_id = entity.getRequest_id();
        if (request_id != null) {
            stmt.bindString(13, request_id);
        }
 
        String fail_reason = entity.getFail_reason();
        if (fail_reason != null) {
            stmt.bindString(14, fail_reason);
        }
    }

    /**
     * Performs the same binding as the DatabaseStatement overload, but for Android's
     * SQLiteStatement, so adding a column means editing both methods in the same way.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NetRequest entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String udid = entity.getUdid();
        if (udid != null) {
            stmt.bindString(2, udid);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
        stmt.bindLong(4, entity.getCode());
 
        String method = entity.getMethod();
        if (method != null) {
            stmt.bindString(5, method);
        }
 
        String parameters = entity.getParameters();
        if (parameters != null) {
            stmt.bindString(6, parameters);
        }
 
        String response_body = entity.getResponse_body();
        if (response_body != null) {
            stmt.bindString(7, response_body);
        }
 
        Long start_time = entity.getStart_time();
        if (start_time != null) {
            stmt.bindLong(8, start_time);
        }
 
        Long end_time = entity.getEnd_time();
        if (end_time != null) {
            stmt.bindLong(9, end_time);
        }
 
        String network_type = entity.getNetwork_type();
        if (network_type != null) {
            stmt.bindString(10, network_type);
        }
        stmt.bindLong(11, entity.getReq_success() ? 1L: 0L);
        stmt.bindLong(12, entity.getIs_network_fail() ? 1L: 0L);
 
        String request_id = entity.getRequest_id();
        if (request_id != null) {
            stmt.bindString(13, request_id);
        }
 
        String fail_reason = entity.getFail_reason();
        if (fail_reason != null) {
            stmt.bindString(14, fail_reason);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index where this entity's columns begin in the cursor row, and column
        // offset + 0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public NetRequest readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, so a NULL becomes Java null instead of
        // the cursor's default value. The argument order must match the NetRequest constructor.
        NetRequest entity = new NetRequest(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // udid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.getInt(offset + 3), // code
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // method
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // parameters
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // response_body
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // start_time
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // end_time
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // network_type
            cursor.getShort(offset + 10) != 0, // req_success
            cursor.getShort(offset + 11) != 0, // is_network_fail
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // request_id
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // fail_reason
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NetRequest entity, int offset) {
        // Uses the same column-to-field mapping as the other readEntity, but writes through
        // setters into an existing instance instead of building a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUdid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCode(cursor.getInt(offset + 3));
        entity.setMethod(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setParameters(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setResponse_body(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStart_time(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setEnd_time(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setNetwork_type(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // getShort(...) != 0 maps a stored 1 to true and a stored 0 to false.
        entity.setReq_success(cursor.getShort(offset + 10) != 0);
        entity.setIs_network_fail(cursor.getShort(offset + 11) != 0);
        entity.setRequest_id(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFail_reason(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(NetRequest entity, long rowId) {
        // Because _id aliases the rowid, an insert with a null id that returns rowId 42 leaves the
        // entity with id 42.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(NetRequest entity) {
        // A null entity yields a null key instead of being dereferenced.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NetRequest entity) {
        // Reports true only once id is non-null, for example after updateKeyAfterInsert or an
        // explicit setId.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
