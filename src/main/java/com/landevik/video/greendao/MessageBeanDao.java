/*
 * Maps MessageBean to MESSAGE_BEAN for greenDAO's AbstractDao, which calls these overrides to bind
 * inserts, read rows and track keys. Four places must agree on the same nine columns in the same
 * order: the Properties ordinals 0 to 8, createTable, the bindValues positions 1 to 9 and the
 * readEntity offsets 0 to 8. Moving one column without the others shifts every value after it.
 */
package com.landevik.video.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO of MessageBean, table MESSAGE_BEAN, written in the form greenDAO's generator gives.
 */
public class MessageBeanDao extends AbstractDao<MessageBean, Long> {

    public static final String TABLENAME = "MESSAGE_BEAN";

    /** The columns, in table order. */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property TargetId = new Property(1, String.class, "targetId", false, "TARGET_ID");
        public static final Property Send = new Property(2, boolean.class, "send", false, "SEND");
        public static final Property ReceivedTime = new Property(3, long.class, "receivedTime", false, "RECEIVED_TIME");
        public static final Property SentTime = new Property(4, long.class, "sentTime", false, "SENT_TIME");
        public static final Property SendState = new Property(5, boolean.class, "sendState", false, "SEND_STATE");
        public static final Property Read = new Property(6, boolean.class, "read", false, "READ");
        public static final Property MessageType = new Property(7, String.class, "messageType", false, "MESSAGE_TYPE");
        public static final Property Content = new Property(8, String.class, "content", false, "CONTENT");
    }

    public MessageBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * With ifNotExists true, as DaoManager passes it, the call does nothing on an existing table.
     * The booleans and times are NOT NULL; the text columns may hold NULL.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"MESSAGE_BEAN\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "\"TARGET_ID\" TEXT,"
                + "\"SEND\" INTEGER NOT NULL ,"
                + "\"RECEIVED_TIME\" INTEGER NOT NULL ,"
                + "\"SENT_TIME\" INTEGER NOT NULL ,"
                + "\"SEND_STATE\" INTEGER NOT NULL ,"
                + "\"READ\" INTEGER NOT NULL ,"
                + "\"MESSAGE_TYPE\" TEXT,"
                + "\"CONTENT\" TEXT);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageBean entity) {
        // Clearing first matters because statements are reused. A null id or null string is not
        // bound at all, and only a cleared slot then goes in as NULL instead of the previous row's
        // value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A new bean has no id, so _id is NULL and AUTOINCREMENT gives it the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindString(stmt, 2, entity.getTargetId());
        // Booleans go in as 1 or 0.
        stmt.bindLong(3, entity.isSend() ? 1L : 0L);
        stmt.bindLong(4, entity.getReceivedTime());
        stmt.bindLong(5, entity.getSentTime());
        stmt.bindLong(6, entity.isSendState() ? 1L : 0L);
        stmt.bindLong(7, entity.isRead() ? 1L : 0L);
        bindString(stmt, 8, entity.getMessageType());
        bindString(stmt, 9, entity.getContent());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageBean entity) {
        // Wraps the platform statement so that both paths share the one binding order above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; a NULL _id reads as null, not
        // 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public MessageBean readEntity(Cursor cursor, int offset) {
        MessageBean entity = new MessageBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MessageBean entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setTargetId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Any non-zero value reads as true, so 1 gives true and 0 gives false.
        entity.setSend(cursor.getShort(offset + 2) != 0);
        entity.setReceivedTime(cursor.getLong(offset + 3));
        entity.setSentTime(cursor.getLong(offset + 4));
        entity.setSendState(cursor.getShort(offset + 5) != 0);
        entity.setRead(cursor.getShort(offset + 6) != 0);
        entity.setMessageType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setContent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(MessageBean entity, long rowId) {
        // Writes the new row id into the bean, so that a later update or delete finds its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MessageBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MessageBean entity) {
        // A bean without an id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that keys may be written back into beans, as updateKeyAfterInsert
        // does.
        return true;
    }
}
