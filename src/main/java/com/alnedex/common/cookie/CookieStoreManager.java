package com.alnedex.common.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Keeps the login in SharedPreferences: the old API's session cookie (name and value) and the new
 * API's access id and secret key (the Base64 key Encrypt signs with). Every request sent by
 * RequestInterceptor / ServiceManager carries them (see NetManager).
 */
@EBean(scope = EBean.Scope.Singleton)
public class CookieStoreManager {

    private static final String PREF_NAME         = "cookie_store";
    private static final String KEY_COOKIE_VALUE  = "cookie_value";
    private static final String KEY_ACCESS_ID     = "access_id";
    private static final String KEY_SECRET_KEY    = "secret_key";
    private static final String KEY_COOKIE_DOMAIN = "cookie_domain";
    /** The name of the session cookie. */
    public static final String  COOKIE_NAME       = "sessionid";

    @RootContext
    Context mContext;

    private SharedPreferences prefs() {
        return mContext.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getCookieName() {
        return COOKIE_NAME;
    }

    public String getCookieValue() {
        return prefs().getString(KEY_COOKIE_VALUE, "");
    }

    public void setCookieValue(String value) {
        prefs().edit().putString(KEY_COOKIE_VALUE, value).apply();
    }

    public String getAccessId() {
        return prefs().getString(KEY_ACCESS_ID, "");
    }

    public String getSecretKey() {
        return prefs().getString(KEY_SECRET_KEY, "");
    }

    public void setAccessIdSecretKey(String accessId, String secretKey) {
        prefs().edit().putString(KEY_ACCESS_ID, accessId).putString(KEY_SECRET_KEY, secretKey).apply();
    }

    /** The host (and path) the session cookie belongs to, e.g. "127.0.0.1:8080/weitang/". */
    public void initNewApiCookie(String domain) {
        prefs().edit().putString(KEY_COOKIE_DOMAIN, domain).apply();
    }

    public String getCookieDomain() {
        return prefs().getString(KEY_COOKIE_DOMAIN, "");
    }

    /** Forgets the session and the access keys (logout). */
    public void clearAll() {
        prefs().edit().clear().apply();
    }
}
