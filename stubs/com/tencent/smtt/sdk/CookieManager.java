/*
 * Stand-in for the X5 web view engine's cookie store (the engine can't be had here): hands on to
 * the system android.webkit.CookieManager, which the stand-in WebView's pages read.
 */
package com.tencent.smtt.sdk;

public class CookieManager {

    private static CookieManager sInstance;

    public static synchronized CookieManager getInstance() {
        if (sInstance == null) {
            sInstance = new CookieManager();
        }
        return sInstance;
    }

    private CookieManager() {
    }

    /** value is one "name=value" cookie (with optional attributes) for url. */
    public void setCookie(String url, String value) {
        android.webkit.CookieManager.getInstance().setCookie(url, value);
    }

    public void removeAllCookie() {
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
    }
}
