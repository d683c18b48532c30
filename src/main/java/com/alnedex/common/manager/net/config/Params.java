package com.alnedex.common.manager.net.config;

import java.util.HashMap;

/**
 * The parameters of one request sent through RequestInterceptor. The map entries are what is sent
 * (the query string of a GET / DELETE, the JSON body of a POST / PUT, the form fields of an
 * upload; an entry holding a java.io.File or a list of them is sent as a file part); the fields
 * say how: HTTP method, JSON or form body, whether the request is signed, cached, and whether a
 * failure shows an error tip. Made by NetUtility.getJSON*Map().
 */
public class Params extends HashMap<String, Object> {

    public static final String METHOD_GET    = "GET";
    public static final String METHOD_POST   = "POST";
    public static final String METHOD_PUT    = "PUT";
    public static final String METHOD_DELETE = "DELETE";

    private String  mMethod       = METHOD_GET;
    /** The body is JSON (getJSON*Map) rather than form fields (getPostMap). */
    private boolean mJsonBody     = true;
    /** Only {@link #json(String)} is sent as the body, not the map entries. */
    private boolean mJustJson     = false;
    private String  mJson;
    /** Signed with the access id / key (Encrypt) when one is stored. */
    private boolean mEncrypt      = true;
    private boolean mShowErrorTip = true;
    /** The answer is kept in the local cache and handed back first (EventTypeRequest.isCache()). */
    private boolean mCache        = false;
    /** Whose cache it is: the owner's class name is part of the cache key. */
    private String  mCacheOwner   = "";
    /** A cached answer younger than this (ms) is used without asking the server; 0: always ask. */
    private long    mRefreshAfter = 0L;
    /** The path template this request is reported under (e.g. "/shop/shopping_cart/{id}"). */
    private String  mReportUrl;

    public Params() {
        super();
    }

    public Params(String method) {
        super();
        mMethod = method;
    }

    /** Puts an entry and returns this, for chaining. */
    public Params params(String key, Object value) {
        put(key, value);
        return this;
    }

    public Params reportUrl(String reportUrl) {
        mReportUrl = reportUrl;
        return this;
    }

    public Params afterRefresh(long refreshAfter) {
        mCache = true;
        mRefreshAfter = refreshAfter;
        return this;
    }

    public Params isJustJson(boolean justJson) {
        mJustJson = justJson;
        return this;
    }

    public Params json(String json) {
        mJson = json;
        return this;
    }

    public Params method(String method) {
        mMethod = method;
        return this;
    }

    public Params jsonBody(boolean jsonBody) {
        mJsonBody = jsonBody;
        return this;
    }

    public Params encrypt(boolean encrypt) {
        mEncrypt = encrypt;
        return this;
    }

    /** Whether a failure shows its msg as a tip (default true). */
    public Params isShowError(boolean showError) {
        mShowErrorTip = showError;
        return this;
    }

    public Params cache(Object owner) {
        mCache = true;
        mCacheOwner = owner == null ? "" : (owner instanceof String ? (String) owner : owner.getClass().getName());
        return this;
    }

    public String getMethod() {
        return mMethod;
    }

    public boolean isJsonBody() {
        return mJsonBody;
    }

    public boolean isJustJson() {
        return mJustJson;
    }

    public String getJson() {
        return mJson;
    }

    public boolean isEncrypt() {
        return mEncrypt;
    }

    public boolean isShowErrorTip() {
        return mShowErrorTip;
    }

    public boolean isCache() {
        return mCache;
    }

    public String getCacheOwner() {
        return mCacheOwner;
    }

    public long getRefreshAfter() {
        return mRefreshAfter;
    }

    public String getReportUrl() {
        return mReportUrl;
    }
}
