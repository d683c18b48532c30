package com.alnedex.pd.db.entity;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.alnedex.pd.chat.entity.ChatMessage;

/**
 * DAO for table "CHAT_MESSAGE" (written by hand, see JsonEntityDao): each message is kept as JSON
 * under its own row id. Messages are inserted; the entity carries no key of the row.
 */
public class ChatMessageDao extends JsonEntityDao<ChatMessage> {

    public static final String TABLENAME = "CHAT_MESSAGE";

    /**
     * Properties of entity ChatMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property _id = new Property(0, Long.class, "_id", true, "_ID");
        public final static Property Json = new Property(1, String.class, "json", false, "JSON");
    };

    public ChatMessageDao(DaoConfig config) {
        super(config, ChatMessage.class);
    }

    public ChatMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession, ChatMessage.class);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        createTable(db, ifNotExists, TABLENAME, "_ID", "JSON");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        dropTable(db, ifExists, TABLENAME);
    }

    @Override
    protected Long updateKeyAfterInsert(ChatMessage entity, long rowId) {
        return rowId;
    }

    /** A message does not know its row, so it is always inserted as a new one. */
    @Override
    public Long getKey(ChatMessage entity) {
        return null;
    }
}
