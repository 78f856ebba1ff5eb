/*
 * Maps NotificationBean objects to rows of the NOTIFICATION_BEAN SQLite table through greenDAO's
 * AbstractDao with a Long key. Writes go through bindValues, which fills statement parameters 1 to
 * 8 in the column order that createTable declares. Reads go through readEntity and readKey, which
 * take cursor columns offset+0 to offset+7 in that same order. The Properties ordinals also follow
 * this order, so a new column has to be added at the same position in all of these places. The row
 * id is copied back into the entity after each insert.
 */
package com.bellebex.youyi.common.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.bellebex.youyi.common.bean.NotificationBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class NotificationBeanDao extends AbstractDao<NotificationBean, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "NOTIFICATION_BEAN";

    @Override
    protected final void bindValues(DatabaseStatement stmt, NotificationBean entity) {
        // Clearing first makes each skipped null field bind as SQL NULL rather than keep a value
        // from an earlier row.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // With a null id, parameter 1 stays NULL and the AUTOINCREMENT key column assigns the next
        // row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String msgContent = entity.getMsgContent();
        if (msgContent != null) {
            stmt.bindString(3, msgContent);
        }
 
        String pushMsgType = entity.getPushMsgType();
        if (pushMsgType != null) {
            stmt.bindString(4, pushMsgType);
        }
 
        String pushTime = entity.getPushTime();
        if (pushTime != null) {
            stmt.bindString(5, pushTime);
        }
 
        String pushAlias = entity.getPushAlias();
        if (pushAlias != null) {
            stmt.bindString(6, pushAlias);
        }
 
        Boolean read = entity.getRead();
        if (read != null) {
            // The Boolean is stored as an INTEGER, 1 for true and 0 for false, and a null read
            // stays NULL.
            stmt.bindLong(7, read ? 1L: 0L);
        }
 
        String msgNotice = entity.getMsgNotice();
        if (msgNotice != null) {
            stmt.bindString(8, msgNotice);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NotificationBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String msgContent = entity.getMsgContent();
        if (msgContent != null) {
            stmt.bindString(3, msgContent);
        }
 
        String pushMsgType = entity.getPushMsgType();
        if (pushMsgType != null) {
            stmt.bindString(4, pushMsgType);
        }
 
        String pushTime = entity.getPushTime();
        if (pushTime != null) {
            stmt.bindString(5, pushTime);
        }
 
        String pushAlias = entity.getPushAlias();
        if (pushAlias != null) {
            stmt.bindString(6, pushAlias);
        }
 
        Boolean read = entity.getRead();
        if (read != null) {
            stmt.bindLong(7, read ? 1L: 0L);
        }
 
        String msgNotice = entity.getMsgNotice();
        if (msgNotice != null) {
            stmt.bindString(8, msgNotice);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row, so for a cursor row starting at offset 3 it
        // reads column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public NotificationBean readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which matches the table's column
        // order.
        NotificationBean entity = new NotificationBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // msgContent
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pushMsgType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pushTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // pushAlias
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // read
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // msgNotice
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NotificationBean entity, int offset) {
        // Refreshes an existing object in place, overwriting every field, including with null
        // where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMsgContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPushMsgType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPushTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPushAlias(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRead(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setMsgNotice(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(NotificationBean entity, long rowId) {
        // Writes the generated row id back so the object can be updated or deleted by key later.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(NotificationBean entity) {
        // A null entity gives a null key here instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NotificationBean entity) {
        // An entity with a null id is treated as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells greenDAO that rows of this table can be updated in place by key.
        return true;
    }
    
    /**
     * Built by NotificationDaoSession, which passes its own copy of the DaoConfig.
     */
    public NotificationBeanDao(DaoConfig config, NotificationDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The prefix lets the same statement run safely on a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column positions 0 to 7 here fix the indices used by bindValues, readEntity and
        // Properties.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFICATION_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"MSG_CONTENT\" TEXT," + // 2: msgContent
                "\"PUSH_MSG_TYPE\" TEXT," + // 3: pushMsgType
                "\"PUSH_TIME\" TEXT," + // 4: pushTime
                "\"PUSH_ALIAS\" TEXT," + // 5: pushAlias
                "\"READ\" INTEGER," + // 6: read
                "\"MSG_NOTICE\" TEXT);"); // 7: msgNotice
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is missing makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFICATION_BEAN\"";
        db.execSQL(sql);
    }

    public static class Properties {
        /**
         * Only id is marked as the primary key, and it maps to the "_id" column.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property msgContent = new Property(2, String.class, "msgContent", false, "MSG_CONTENT");
        public final static Property pushMsgType = new Property(3, String.class, "pushMsgType", false, "PUSH_MSG_TYPE");
        public final static Property pushTime = new Property(4, String.class, "pushTime", false, "PUSH_TIME");
        public final static Property pushAlias = new Property(5, String.class, "pushAlias", false, "PUSH_ALIAS");
        public final static Property read = new Property(6, Boolean.class, "read", false, "READ");
        public final static Property msgNotice = new Property(7, String.class, "msgNotice", false, "MSG_NOTICE");
    }

}
