/*
 * Maps ConversationEntity to RONG_USER_BEAN for greenDAO's AbstractDao, which binds, reads and
 * keys entities through these overrides. Seven columns must stay in the same order in Properties
 * (ordinals 0 to 6), createTable, bindValues (positions 1 to 7) and readEntity (offsets 0 to 6).
 * The field userId lives in the column R_USER_ID, so queries must go through Properties.RUserId
 * and not a column name built from the field name.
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
 * DAO of ConversationEntity (the cached peers), table RONG_USER_BEAN, written in the form
 * greenDAO's generator gives.
 */
public class RongUserBeanDao extends AbstractDao<ConversationEntity, Long> {

    public static final String TABLENAME = "RONG_USER_BEAN";

    /** The columns, in table order. */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property RUserId = new Property(1, String.class, "userId", false, "R_USER_ID");
        public static final Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public static final Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public static final Property Gender = new Property(4, int.class, "gender", false, "GENDER");
        public static final Property Country = new Property(5, String.class, "country", false, "COUNTRY");
        public static final Property UpdateTime = new Property(6, long.class, "updateTime", false, "UPDATE_TIME");
    }

    public RongUserBeanDao(DaoConfig config) {
        super(config);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // GENDER and UPDATE_TIME are NOT NULL because they come from primitive fields; the text
        // columns take NULL when a field is null.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"RONG_USER_BEAN\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "\"R_USER_ID\" TEXT,"
                + "\"NICKNAME\" TEXT,"
                + "\"AVATAR\" TEXT,"
                + "\"GENDER\" INTEGER NOT NULL ,"
                + "\"COUNTRY\" TEXT,"
                + "\"UPDATE_TIME\" INTEGER NOT NULL );");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ConversationEntity entity) {
        // Cleared first so that a reused statement does not carry a previous row's value into a
        // null field, which is left unbound and stored as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // An unsaved entity binds no id and gets its row id from AUTOINCREMENT.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindString(stmt, 2, entity.getUserId());
        bindString(stmt, 3, entity.getNickname());
        bindString(stmt, 4, entity.getAvatar());
        stmt.bindLong(5, entity.getGender());
        bindString(stmt, 6, entity.getCountry());
        // Stored as given; the entity's isExpired later compares it with the clock.
        stmt.bindLong(7, entity.getUpdateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ConversationEntity entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL id reads as null rather than 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public ConversationEntity readEntity(Cursor cursor, int offset) {
        ConversationEntity entity = new ConversationEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ConversationEntity entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Primitive columns are read directly with no null check, since the table never holds NULL
        // there.
        entity.setGender(cursor.getInt(offset + 4));
        entity.setCountry(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUpdateTime(cursor.getLong(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(ConversationEntity entity, long rowId) {
        // The entity takes its new row id, so a later update of the same object hits that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ConversationEntity entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ConversationEntity entity) {
        // An entity with no id has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets AbstractDao write keys back into entities.
        return true;
    }
}
