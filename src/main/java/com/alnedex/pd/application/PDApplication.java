package com.alnedex.pd.application;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alnedex.common.application.BaseApplication;
import com.alnedex.pd.db.entity.DaoMaster;
import com.alnedex.pd.db.entity.DaoSession;
import com.alnedex.pd.entity.PDJavaScriptObject;
import com.alnedex.pd.i.JavaScriptCallbackInterface;
import com.alnedex.share.commons.ShareConfig;

/**
 * The data layer's application: the greenDAO session of the app's database (its name comes from
 * the app, getDbName()), and what the app's own classes provide to shared screens: the share
 * settings and the object a web page calls as "alnedex".
 */
public abstract class PDApplication extends BaseApplication {

    private DaoSession mDaoSession;

    /** The file name of the app's database. */
    public abstract String getDbName();

    /**
     * The session of the app's database, opened on first use.
     */
    public synchronized DaoSession getDaoSession() {
        if (mDaoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, getDbName(), null);
            SQLiteDatabase db = helper.getWritableDatabase();
            mDaoSession = new DaoMaster(db).newSession();
        }
        return mDaoSession;
    }

    /** The app's share settings (the share board's app id and secret). */
    public abstract ShareConfig getShareConfig();

    /**
     * The object a web page of the app calls as window.alnedex.
     */
    public abstract PDJavaScriptObject getJavaScriptObject(Context context, JavaScriptCallbackInterface callback);
}
