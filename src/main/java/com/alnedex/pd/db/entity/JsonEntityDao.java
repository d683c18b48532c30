/*
 * Stores entities of any class in a two-column SQLite table through greenDAO. bindValues writes
 * the key and the Gson form of the whole entity, readKey and readEntity read them back, and the
 * second readEntity copies a parsed row into an existing object by reflection. One Gson instance
 * and one exclusion rule serve both writing and copying, so both drop the same fields. Subclasses
 * supply the entity class, the table name and getKey, and their columns must follow the binding
 * positions, key first.
 */
package com.alnedex.pd.db.entity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.view.View;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO base for entities of other packages that are not greenDAO-generated: a row holds the key
 * (column 0, INTEGER PRIMARY KEY) and the whole entity as JSON (column 1). Fields holding a
 * Context, a View or a listener (an interface other than a collection or map) are not stored.
 */
public abstract class JsonEntityDao<T> extends AbstractDao<T, Long> {

    /**
     * Drops fields by their declared type. A field declared as a List or Map is kept; one declared
     * as Context, View, Runnable, CharSequence or any other interface is neither written nor
     * copied back.
     */
    private static final ExclusionStrategy NOT_STORED = new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            Class<?> type = f.getDeclaredClass();
            return Context.class.isAssignableFrom(type) || View.class.isAssignableFrom(type)
                    || (type.isInterface() && !Collection.class.isAssignableFrom(type) && !Map.class.isAssignableFrom(type));
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // No class is excluded as a whole; only the field rule applies.
            return false;
        }
    };

    static final Gson GSON = new GsonBuilder().setExclusionStrategies(NOT_STORED).create();

    private final Class<T> mEntityClass;

    public JsonEntityDao(DaoConfig config, Class<T> entityClass) {
        super(config);
        mEntityClass = entityClass;
    }

    public JsonEntityDao(DaoConfig config, AbstractDaoSession daoSession, Class<T> entityClass) {
        super(config, daoSession);
        mEntityClass = entityClass;
    }

    /** Creates a table with the key column and the JSON column. */
    protected static void createTable(SQLiteDatabase db, boolean ifNotExists, String tableName, String keyColumn,
            String jsonColumn) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"" + tableName + "\" (" + //
                "\"" + keyColumn + "\" INTEGER PRIMARY KEY ," + //
                "\"" + jsonColumn + "\" TEXT);");
    }

    /** Drops the table. */
    protected static void dropTable(SQLiteDatabase db, boolean ifExists, String tableName) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + tableName + "\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, T entity) {
        stmt.clearBindings();
        // clearBindings above leaves parameter 1 NULL when the key is null, so a reused statement
        // carries no stale key from an earlier entity. SQLite then picks the row id of the INTEGER
        // PRIMARY KEY column, which DrugPlanDao returns from updateKeyAfterInsert.
        Long key = getKey(entity);
        if (key != null) {
            stmt.bindLong(1, key);
        }
        stmt.bindString(2, GSON.toJson(entity));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public T readEntity(Cursor cursor, int offset) {
        return cursor.isNull(offset + 1) ? null : GSON.fromJson(cursor.getString(offset + 1), mEntityClass);
    }

    /** Copies the stored values into the given entity, field by field. */
    @Override
    public void readEntity(Cursor cursor, T entity, int offset) {
        T stored = readEntity(cursor, offset);
        if (stored == null) {
            return;
        }
        try {
            // Walks from the entity class up to, but not including, Object, so inherited fields
            // are copied too; fields declared only in a subclass of the entity class are left
            // untouched.
            for (Class<?> c = mEntityClass; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || NOT_STORED.shouldSkipField(new FieldAttributes(field))) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(entity, field.get(stored));
                }
            }
        } catch (IllegalAccessException e) {
            throw new DaoException(e);
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
