/*
 * Reads data from an older SQLite file named MainDB.db in the app's database directory so it can
 * be carried over. getDB is the gate: it refreshes the current patient, returns null when the file
 * is absent, and otherwise opens the file once and caches the handle. isTableExist and getDatas go
 * through getDB, and table names may carry the patient's user id as a suffix. cursor2List maps
 * query rows onto objects by reflection. dropOldDB closes the cached handle and deletes the file,
 * after which getDB returns null again.
 */
package com.evdetec.patient.utility.db.help;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdetec.patient.application.WApplication;
import com.alnedex.common.secret.UserSecret;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.Rmd;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility;

import de.greenrobot.dao.AbstractDao;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Singleton scope means every injection point shares one instance, and with it one cached database
 * handle.
 */
@EBean(scope = EBean.Scope.Singleton)
public class OldVersionDataCompatibility {
    @App
    WApplication mApplication;
    @Bean
    UserSecret mUserSecret;
    @Bean
    UserUtility mUserUtility;
    Patient mPatient;

    /**
     * Opened lazily by getDB, reused until dropOldDB closes it and sets it back to null.
     */
    private SQLiteDatabase mMainDBDatabase;

    @AfterInject
    void initData() {
        mPatient = mUserUtility.getUserEntity();
    }

    /**
     * Returns null when MainDB.db is missing, so callers must check for null or go through
     * isTableExist first. The file is opened only on the first call after the cache is empty.
     */
    private SQLiteDatabase getDB() {
        SQLiteDatabase database = null;
        // Re-read on every call so the table-name suffix matches whoever is logged in now, not at
        // injection time.
        mPatient = mUserUtility.getUserEntity();
        if (isExistOldDB()) {
            if (CommonUtility.Utility.isNull(mMainDBDatabase)) {
                String dbName = mApplication.getDatabasePath("MainDB.db").getAbsolutePath();
                File mainDB = new File(dbName);
                mMainDBDatabase = SQLiteDatabase.openOrCreateDatabase(mainDB, null);
            }
            database = mMainDBDatabase;
        }
        return database;
    }

    /**
     * 是否存在旧的数据库
     */
    public boolean isExistOldDB() {
        String dbName = mApplication.getDatabasePath("MainDB.db").getAbsolutePath();
        File mainDB = new File(dbName);
        return mainDB.exists();
    }

    /**
     * 添加当前用户
     */
    public void replaceUser() {
        if (isTableExist("PREF", false)) {
            // PREF is read as name/value rows. Only the first row with NAME CURRENT_USER is used,
            // and its VAL is handed to mUserSecret.
            Cursor cursor = this.getDB().rawQuery("SELECT VAL FROM PREF WHERE NAME=?", new String[]{"CURRENT_USER"});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String info = cursor.getString(0);
                    mUserSecret.saveUserSecret(info);
                }
            }
            cursor.close();
        }
    }

    /**
     * 表是否存在
     *
     * @param dao dao
     */
    public boolean isTableExist(AbstractDao dao) {
        return isTableExist(dao.getTablename(), true);
    }

    /**
     * 表是否存在
     */
    public boolean isTableExist(AbstractDao dao, boolean isAppendUserId) {
        return isTableExist(dao.getTablename(), isAppendUserId);
    }

    /**
     * 表是否存在
     *
     * @return 是否
     */
    public boolean isTableExist(String tableName, boolean isAppendUserId) {
        boolean result = false;
        SQLiteDatabase db = this.getDB();
        if (!CommonUtility.Utility.isNull(db)) {
            StringBuilder tableNameBuilder = new StringBuilder(tableName);
            // The suffix is added only when it is asked for and a user is logged in. For example,
            // table RCD and userId 42 give RCD_42.
            if (isAppendUserId && mUserUtility.isLogin()) {
                tableNameBuilder.append("_").append(mPatient.userId);
            }
            // sqlite_master lists the schema, so a count above zero means a table with exactly
            // this name exists.
            Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{tableNameBuilder.toString()});
            int count = 0;
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
            cursor.close();
            result = count > 0;
        }
        return result;
    }

    /**
     * 返回带用户ID的表
     *
     * @param dao 数据库表
     */
    public String getUserTable(AbstractDao dao) {
        // Appends the user id unless there is no patient or its id is -1001. The check does not
        // consult isLogin.
        return !CommonUtility.Utility.isNull(mPatient) && -1001L != mPatient.getUserId() ? (new StringBuilder(dao.getTablename()).append("_").append(mPatient.userId).toString()) : dao.getTablename();
    }

    /**
     * 用表名和当前用户ID查询数据
     *
     * @param dao dao
     */
    public Cursor getDatas(AbstractDao dao, boolean isAppendUserId) {
        // Also refreshes the cached handle. A missing file gives a NullPointerException here
        // rather than a null result.
        mMainDBDatabase = getDB();
        if (CommonUtility.Utility.isNull(mMainDBDatabase)) {
            throw new NullPointerException("数据库不存在");
        }
        String s = isAppendUserId ? getUserTable(dao) : dao.getTablename();
        // All null arguments select every column and every row of the table.
        return mMainDBDatabase.query(s, null, null, null, null, null, null);
    }

    /**
     * 删除老版本数据库
     */
    public void dropOldDB() {
        // Deletes MainDB.db itself and closes the cached handle in mMainDBDatabase.
        if (!CommonUtility.Utility.isNull(mMainDBDatabase)) {
            mMainDBDatabase.close();
            mMainDBDatabase = null;
        }
        // Once the file is gone, isExistOldDB is false, getDB returns null, and isTableExist
        // reports false for every table.
        String dbName = mApplication.getDatabasePath("MainDB.db").getAbsolutePath();
        File mainDB = new File(dbName);
        if (mainDB.exists()) {
            mainDB.delete();
        }
    }

    /**
     * 通过反射将游标中的数据转换为对象列表，并关闭游标
     */
    public <T> ArrayList<T> cursor2List(Cursor cursor, Class<T> clazz) {
        // Each row becomes a new instance made with the no-argument constructor. Each declared
        // field is filled from the column of the same name, read as a string. If reading or
        // setting a field throws, for example when the field is not a String, the error is logged
        // and that field keeps its default.
        ArrayList<T> arrayList = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                T t = clazz.newInstance();
                // getDeclaredFields covers only fields declared on the class itself, so inherited
                // fields are never filled.
                Field[] fields = t.getClass().getDeclaredFields();
                String fieldName;
                for (Field f : fields) {
                    fieldName = f.getName();
                    try {
                        if (!fieldName.equals("_id")) {
                            f.setAccessible(true);
                            if (fieldName.equals("pics")) {
                                f.set(t, cursor.getString(cursor.getColumnIndex("pictures")));
                            } else if (fieldName.equals("user_id")) {
                                // user_id is taken from the current patient rather than the
                                // cursor, so mPatient must be non-null at this point.
                                f.set(t, mPatient.userId);
                            } else if (fieldName.equals("id") && (t instanceof Rcd || t instanceof Rmd)) {
                                f.set(t, cursor.getString(cursor.getColumnIndex("gid")));
                            } else {
                                f.set(t, cursor.getString(cursor.getColumnIndex(fieldName)));
                            }
                        }
                    } catch (Exception e) {
                        CommonUtility.DebugLog.log(fieldName + "======");
                    }
                }
                arrayList.add(t);
            }
        } catch (InstantiationException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } finally {
            cursor.close();
        }
        return arrayList;
    }
}
