/*
 * Stand-in for the X5 web view engine's cookie sync (the engine can't be had here): sync() writes
 * the system android.webkit.CookieManager's cookies to storage.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class CookieSyncManager {

    private static CookieSyncManager sInstance;

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CookieSyncManager();
        }
        return sInstance;
    }

    private CookieSyncManager() {
    }

    public void sync() {
        android.webkit.CookieManager.getInstance().flush();
    }
}
