package com.alnedex.common.manager.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.alnedex.common.cookie.CookieStoreManager;
import com.alnedex.common.event.EventTypeAccountExpired;
import com.alnedex.common.utility.Encrypt;
import com.evdetec.patient.BuildConfig;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The network settings every request goes by.
 * <ul>
 * <li>The two base request paths, kept in SharedPreferences (the debug screen edits them; the
 * start and the tests point them at the local server): the old API's
 * ({@link #getBaseRequestPath()}, default BuildConfig.URL_NEW_API_BASE + "/weitang/") and the new
 * API's ({@link #getBaseRequestNewPath()}, default BuildConfig.URL_NEW_API_BASE, the Retrofit base).
 * A request path is resolved by {@link #resolveUrl(String)}: a full "http..." URL is used as it is,
 * a path starting with "/" (the "/weitang/..." paths) goes to the scheme, host and port of the old
 * base path, any other path is appended to the old base path.</li>
 * <li>The headers every request carries ({@link #getNetBuilder()}: e.g. "sessionid"), the session
 * cookie, and the signature (see {@link #applyHeaders}).</li>
 * <li>The shared OkHttp client.</li>
 * </ul>
 */
@EBean(scope = EBean.Scope.Singleton)
public class NetManager {

    public static final String PREF_NAME                 = "net_manager";
    public static final String KEY_BASE_REQUEST_PATH     = "base_request_path";
    public static final String KEY_BASE_REQUEST_NEW_PATH = "base_request_new_path";

    /** The default of the old API base path. */
    public static final String DEFAULT_BASE_REQUEST_PATH     = BuildConfig.URL_NEW_API_BASE + "/weitang/";
    /** The default of the new API base path. */
    public static final String DEFAULT_BASE_REQUEST_NEW_PATH = BuildConfig.URL_NEW_API_BASE;

    /** Signature headers: see applyHeaders. */
    public static final String HEADER_ACCESS_ID = "accessId";
    public static final String HEADER_TIMESTAMP = "timestamp";
    public static final String HEADER_SIGNATURE = "signature";

    private static OkHttpClient sOkHttpClient;

    @RootContext
    Context mContext;

    @Bean
    CookieStoreManager mCookieStoreManager;

    @Bean
    Encrypt mEncrypt;

    private final NetBuilder mNetBuilder = new NetBuilder();
    private String mAccessId;
    private String mSecretKey;

    @AfterInject
    void afterInject() {
        initCookieManager();
        initAccessIdSecretKey();
    }

    /**
     * The headers that every request carries, set by name: header("sessionid", ...).
     */
    public static class NetBuilder {

        private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();

        public synchronized NetBuilder header(String name, String value) {
            if (value == null) {
                mHeaders.remove(name);
            } else {
                mHeaders.put(name, value);
            }
            return this;
        }

        public synchronized NetBuilder removeHeader(String name) {
            mHeaders.remove(name);
            return this;
        }

        public synchronized Map<String, String> getHeaders() {
            return new LinkedHashMap<String, String>(mHeaders);
        }
    }

    public NetBuilder getNetBuilder() {
        return mNetBuilder;
    }

    private SharedPreferences prefs() {
        return mContext.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getBaseRequestPath() {
        return prefs().getString(KEY_BASE_REQUEST_PATH, DEFAULT_BASE_REQUEST_PATH);
    }

    public void setBaseRequestPath(String path) {
        prefs().edit().putString(KEY_BASE_REQUEST_PATH, path).commit();
    }

    public String getBaseRequestNewPath() {
        return prefs().getString(KEY_BASE_REQUEST_NEW_PATH, DEFAULT_BASE_REQUEST_NEW_PATH);
    }

    public void setBaseRequestNewPath(String path) {
        prefs().edit().putString(KEY_BASE_REQUEST_NEW_PATH, path).commit();
    }

    /**
     * The full URL of a request path (see the class comment).
     */
    public String resolveUrl(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String base = getBaseRequestPath();
        if (path.startsWith("/")) {
            HttpUrl baseUrl = HttpUrl.parse(base);
            if (baseUrl == null) return base + path;
            String root = baseUrl.scheme() + "://" + baseUrl.host()
                    + (baseUrl.port() == HttpUrl.defaultPort(baseUrl.scheme()) ? "" : ":" + baseUrl.port());
            return root + path;
        }
        return base.endsWith("/") ? base + path : base + "/" + path;
    }

    /**
     * Reloads the session cookie from the cookie store into the "sessionid" header.
     */
    public void initCookieManager() {
        String session = mCookieStoreManager.getCookieValue();
        if (TextUtils.isEmpty(session)) {
            mNetBuilder.removeHeader(CookieStoreManager.COOKIE_NAME);
        } else {
            mNetBuilder.header(CookieStoreManager.COOKIE_NAME, session);
        }
    }

    /**
     * Reloads the access id and secret key that requests are signed with from the cookie store.
     */
    public void initAccessIdSecretKey() {
        mAccessId = mCookieStoreManager.getAccessId();
        mSecretKey = mCookieStoreManager.getSecretKey();
    }

    /**
     * Forgets the login: the stored session and access keys, and the session header.
     */
    public void clearLogin() {
        mCookieStoreManager.clearAll();
        initCookieManager();
        initAccessIdSecretKey();
    }

    /**
     * The server said the login has expired: forgets it and posts EventTypeAccountExpired.
     */
    public void onLoginExpired() {
        clearLogin();
        EventBus.getDefault().post(new EventTypeAccountExpired());
    }

    public String getAccessId() {
        return mAccessId;
    }

    public String getSecretKey() {
        return mSecretKey;
    }

    /**
     * Puts on a request what every request carries: the shared headers, the session cookie and,
     * when sign is true and an access id is stored, the signature:
     * header accessId = the access id, timestamp = the current time in ms,
     * signature = Base64(HMAC-SHA256(Base64-decoded secret key, METHOD + "\n" + URL path + "\n" + timestamp)),
     * without the trailing newline (Encrypt.SHA256).
     */
    public void applyHeaders(Request.Builder builder, String method, HttpUrl url, boolean sign) {
        for (Map.Entry<String, String> header : mNetBuilder.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        String session = mCookieStoreManager.getCookieValue();
        if (!TextUtils.isEmpty(session)) {
            builder.header("Cookie", mCookieStoreManager.getCookieName() + "=" + session);
        }
        if (sign && !TextUtils.isEmpty(mAccessId) && !TextUtils.isEmpty(mSecretKey)) {
            String timestamp = String.valueOf(System.currentTimeMillis());
            String stringToSign = method + "\n" + url.encodedPath() + "\n" + timestamp;
            builder.header(HEADER_ACCESS_ID, mAccessId);
            builder.header(HEADER_TIMESTAMP, timestamp);
            builder.header(HEADER_SIGNATURE, mEncrypt.SHA256(mSecretKey, stringToSign).trim());
        }
    }

    /** The OkHttp client all requests share. */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return sOkHttpClient;
    }

    /** Whether a network connection is up. */
    public boolean checkNetwork() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Like checkNetwork, and tells the user when there is none. */
    public boolean checkNetworkAndShowWhenUnAvailable() {
        boolean available = checkNetwork();
        if (!available) {
            Toast.makeText(mContext, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
        return available;
    }
}
