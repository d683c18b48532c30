package com.alnedex.common.task.net;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.handler.RequestHandler;
import com.alnedex.common.manager.net.NetManager;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.LoadingView;
import com.evdetec.patient.BuildConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the app's requests on a background thread and hands the answer back on the main thread.
 *
 * <h3>Where</h3>
 * NetManager.resolveUrl: a path starting with "/" (the "/weitang/..." paths) goes to the scheme,
 * host and port of NetManager's base request path; another relative path (the old API's
 * "patient/goal/update") is appended to the base request path (default ".../weitang/"); a full
 * "http..." URL is used as it is.
 *
 * <h3>The request</h3>
 * The parameters are a Params (NetUtility.getJSON*Map): GET and DELETE send the entries as the
 * query string; POST and PUT send them as a JSON object body (getJSON*Map), as form fields
 * (getPostMap), or just the text of Params.json(...) (isJustJson, a JSON array or object); an
 * upload (isUpload, or any entry holding a java.io.File or a collection of files) is a
 * multipart/form-data POST with one file part per file under the entry's key and the other
 * entries as text parts. A plain Map is a GET. Headers (NetManager.applyHeaders): the shared ones
 * (e.g. "sessionid"), "Cookie: sessionid=&lt;session&gt;" once logged in, and, when an access id is
 * stored and the params are not WithoutEncrypt: accessId, timestamp (ms) and
 * signature = Base64(HMAC-SHA256(Base64-decoded access key, METHOD + "\n" + URL path + "\n" + timestamp)).
 * A request whose params carry a report URL is also reported: POST {"url","status","duration"}
 * to "/customer_center/api_report" on the new API base path (the answer is ignored).
 *
 * <h3>The response envelope</h3>
 * Every answer is one JSON object:
 * <pre>
 * {
 *   "code": "0",                   // "0" = success; anything else is an error code (string or number)
 *   "msg": "",                     // the error text shown to the user when code is not "0"
 *   "domain": {...} | value,       // the single result (an object, or a number / boolean / string)
 *   "itemList": [...],             // the result list, for list requests
 *   "extendedProperties": {...}    // extras: totals, paths of uploaded files, counts...
 * }
 * </pre>
 * Only "code" is required; the others are there when the request has them. Success is HTTP 2xx
 * with code "0". A code of "401" (or HTTP 401) means the login has expired: the stored session
 * is cleared and EventTypeAccountExpired is posted. A non-2xx answer whose body is not such an
 * envelope, or no answer at all, fails with a locally built envelope
 * {"code": "&lt;http status, or -1&gt;", "msg": MSG_NO_ANSWER}.
 *
 * <h3>The answer</h3>
 * request(...): the listener (an activity, fragment or view) gets onSuccess / onFail(EventTypeRequest)
 * on the main thread if it is an {@link OnRequestListener}; EventTypeRequest.getData() is the whole
 * envelope, getTag() the tag given, getObject() the object given. A failure first shows its msg
 * as a toast unless the params say NoErrorTip. With showLoading, LoadingView covers the activity
 * while the request runs. Cached params (getJSONCacheGetMap) hand the last stored answer back
 * first with isCache() true, and, with afterRefresh(ms), skip the server while it is younger.
 * requestByHandler(...): the RequestHandler's callback gets onSuccess(envelope) / onFailure(ctx, envelope).
 * requestInvokeDependOnCurrentThread(...): sends on the calling thread and returns the body text
 * (null when no answer came).
 */
@EBean
public class RequestInterceptor {

    public static final String KEY_CODE     = "code";
    public static final String KEY_MSG      = "msg";
    public static final String CODE_SUCCESS = "0";
    public static final String CODE_EXPIRED = "401";
    /** The code of a locally built failure (no answer). */
    public static final String CODE_NO_ANSWER = "-1";
    public static final String MSG_NO_ANSWER  = "网络异常，请稍后重试";

    private static final String CACHE_PREF_NAME = "request_cache";
    private static final MediaType JSON  = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType OCTET = MediaType.parse("application/octet-stream");

    /** The threads requests are sent on (daemon threads: they never keep the process alive). */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "request");
            thread.setDaemon(true);
            return thread;
        }
    });

    @RootContext
    Context mContext;

    @Bean
    NetManager mNetManager;

    // ---------------------------------------------------------------- request(...) to a listener

    public void request(Context context, String url, Map<String, Object> params, Object listener) {
        request(context, null, url, params, listener, 0, true, false);
    }

    /** Without a tag (0). */
    public void request(Context context, String url, Map<String, Object> params, Object listener,
                        boolean showLoading) {
        request(context, null, url, params, listener, 0, showLoading, false);
    }

    public void request(Context context, String url, Map<String, Object> params, Object listener, int tag) {
        request(context, null, url, params, listener, tag, true, false);
    }

    public void request(Context context, String url, Map<String, Object> params, Object listener, int tag,
                        boolean showLoading) {
        request(context, null, url, params, listener, tag, showLoading, false);
    }

    public void request(Context context, String url, Map<String, Object> params, Object listener, int tag,
                        boolean showLoading, boolean isUpload) {
        request(context, null, url, params, listener, tag, showLoading, isUpload);
    }

    /**
     * @param object      handed back with the answer (EventTypeRequest.getObject())
     * @param listener    gets onSuccess / onFail when it is an OnRequestListener
     * @param tag         handed back with the answer (EventTypeRequest.getTag())
     * @param showLoading show LoadingView while the request runs
     * @param isUpload    send as multipart/form-data
     */
    public void request(final Context context, final Object object, final String url,
                        final Map<String, Object> params, final Object listener, final int tag,
                        final boolean showLoading, final boolean isUpload) {
        final Params config = config(params);
        final EventTypeRequest event = new EventTypeRequest();
        event.setTag(tag);
        event.setObject(object);
        event.setUrl(url);
        event.setTarget(listener);

        final String cacheKey = config.isCache() ? cacheKey(config, url, params) : null;
        if (cacheKey != null) {
            JSONObject cached = readCache(cacheKey, config.getRefreshAfter());
            if (cached != null) {
                final EventTypeRequest cachedEvent = copy(event);
                cachedEvent.setCache(true);
                cachedEvent.setData(cached.optJSONObject("data"));
                cachedEvent.setCode(CODE_SUCCESS);
                final boolean fresh = cached.optBoolean("fresh");
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        deliver(listener, cachedEvent, true);
                    }
                });
                if (fresh) return;
            }
        }

        final boolean loading = showLoading && context instanceof Activity;
        if (loading) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    LoadingView.show(context);
                }
            });
        }
        final Runnable[] place = takePlace(listener, tag);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = execute(url, params, isUpload);
                final Runnable answer = new Runnable() {
                    @Override
                    public void run() {
                        if (loading) LoadingView.hide(context);
                        event.setData(result.envelope);
                        event.setCode(getRespCode(result.envelope));
                        event.setMsg(getRespMsg(result.envelope));
                        if (result.success) {
                            if (cacheKey != null) writeCache(cacheKey, result.envelope);
                            deliver(listener, event, true);
                        } else {
                            onFailure(context, config, result);
                            deliver(listener, event, false);
                        }
                    }
                };
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        handOver(listener, tag, place, answer);
                    }
                });
            }
        });
    }

    /**
     * The answers to one listener and tag, in the order they were asked for: a screen that asks
     * again (a price with the coupon now chosen) keeps the answer to its last question, however
     * the answers come back.
     */
    private static final Map<List<Object>, LinkedList<Runnable[]>> IN_LINE = new HashMap<List<Object>, LinkedList<Runnable[]>>();

    private static Runnable[] takePlace(Object listener, int tag) {
        Runnable[] place = new Runnable[1];
        synchronized (IN_LINE) {
            List<Object> key = Arrays.asList(listener, tag);
            LinkedList<Runnable[]> line = IN_LINE.get(key);
            if (line == null) IN_LINE.put(key, line = new LinkedList<Runnable[]>());
            line.add(place);
        }
        return place;
    }

    /** Hands over the answer once those asked for before it are handed over. */
    private static void handOver(Object listener, int tag, Runnable[] place, Runnable answer) {
        List<Runnable> ready = new ArrayList<Runnable>();
        synchronized (IN_LINE) {
            place[0] = answer;
            List<Object> key = Arrays.asList(listener, tag);
            LinkedList<Runnable[]> line = IN_LINE.get(key);
            while (!line.isEmpty() && line.getFirst()[0] != null) ready.add(line.removeFirst()[0]);
            if (line.isEmpty()) IN_LINE.remove(key);
        }
        for (Runnable next : ready) next.run();
    }

    // ------------------------------------------------------------- requestByHandler(...)

    public void requestByHandler(String url, Map<String, Object> params, RequestHandler handler) {
        requestByHandler(url, params, false, false, handler);
    }

    public void requestByHandler(String url, Map<String, Object> params, boolean showLoading, RequestHandler handler) {
        requestByHandler(url, params, false, showLoading, handler);
    }

    /**
     * The answer goes to the handler's callback: onSuccess(envelope) or onFailure(context, envelope).
     * A null handler sends the request without listening to the answer.
     *
     * @param isUpload    send as multipart/form-data
     * @param showLoading show LoadingView over the handler's context (an activity) while it runs
     */
    public void requestByHandler(final String url, final Map<String, Object> params, final boolean isUpload,
                                 final boolean showLoading, final RequestHandler handler) {
        final Params config = config(params);
        final Context context = handler != null ? handler.getContext() : mContext;
        final String cacheKey = config.isCache() ? cacheKey(config, url, params) : null;
        if (cacheKey != null) {
            JSONObject cached = readCache(cacheKey, config.getRefreshAfter());
            if (cached != null) {
                if (handler != null) {
                    Message.obtain(handler, RequestHandler.WHAT_SUCCESS, cached.optJSONObject("data")).sendToTarget();
                }
                if (cached.optBoolean("fresh")) return;
            }
        }
        final boolean loading = showLoading && context instanceof Activity;
        if (loading) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    LoadingView.show(context);
                }
            });
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = execute(url, params, isUpload);
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (loading) LoadingView.hide(context);
                        if (result.success) {
                            if (cacheKey != null) writeCache(cacheKey, result.envelope);
                        } else {
                            onFailure(context, config, result);
                        }
                        if (handler != null) {
                            handler.handleMessage(Message.obtain(handler,
                                    result.success ? RequestHandler.WHAT_SUCCESS : RequestHandler.WHAT_FAIL, result.envelope));
                        }
                    }
                });
            }
        });
    }

    // ------------------------------------------------------------- requestInvokeDependOnCurrentThread(...)

    /**
     * Sends the request on the calling thread (a background thread: SyncService) and returns the
     * body text of the answer, or null when no answer came. Errors show no tip.
     */
    public String requestInvokeDependOnCurrentThread(String url, Map<String, Object> params, boolean isUpload) {
        Result result = execute(url, params, isUpload);
        if (result.expired) {
            onExpired();
        }
        return result.body;
    }

    // ------------------------------------------------------------- the envelope

    /** Whether the envelope's code is "0". */
    public static boolean isRespSuccess(JSONObject envelope) {
        return envelope != null && CODE_SUCCESS.equals(getRespCode(envelope));
    }

    /** The envelope's code, as a string ("" when there is none). */
    public static String getRespCode(JSONObject envelope) {
        if (envelope == null) return "";
        return envelope.optString(KEY_CODE, "");
    }

    /** The envelope's msg ("" when there is none). */
    public static String getRespMsg(JSONObject envelope) {
        if (envelope == null) return "";
        return envelope.optString(KEY_MSG, "");
    }

    /** An envelope for a failure without an answer. */
    public static JSONObject buildErrorEnvelope(String code, String msg) {
        JSONObject envelope = new JSONObject();
        try {
            envelope.put(KEY_CODE, code);
            envelope.put(KEY_MSG, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return envelope;
    }

    // ------------------------------------------------------------- internals

    /** The outcome of one HTTP exchange. */
    static class Result {
        boolean    success;
        boolean    expired;
        String     body;
        JSONObject envelope;
    }

    private static Params config(Map<String, Object> params) {
        return params instanceof Params ? (Params) params : new Params(Params.METHOD_GET);
    }

    /**
     * Builds, signs and sends one request, and reads the answer's envelope.
     */
    Result execute(String path, Map<String, Object> params, boolean isUpload) {
        Result result = new Result();
        Params config = config(params);
        long start = System.currentTimeMillis();
        int status = 0;
        try {
            Request request = buildRequest(path, params, config, isUpload);
            Response response = NetManager.getOkHttpClient().newCall(request).execute();
            try {
                status = response.code();
                result.body = response.body() != null ? response.body().string() : "";
            } finally {
                response.close();
            }
            JSONObject envelope = null;
            try {
                envelope = new JSONObject(result.body);
            } catch (JSONException e) {
                CommonUtility.DebugLog.log("not an envelope: " + path + " " + status);
            }
            if (envelope == null || !envelope.has(KEY_CODE)) {
                envelope = buildErrorEnvelope(status >= 200 && status < 300 ? CODE_NO_ANSWER : String.valueOf(status),
                        MSG_NO_ANSWER);
            }
            result.envelope = envelope;
            result.success = status >= 200 && status < 300 && isRespSuccess(envelope);
            result.expired = status == 401 || CODE_EXPIRED.equals(getRespCode(envelope));
        } catch (IOException | RuntimeException e) {
            CommonUtility.DebugLog.log("request failed: " + path + " " + e);
            result.envelope = buildErrorEnvelope(CODE_NO_ANSWER, MSG_NO_ANSWER);
            result.success = false;
        }
        if (config.getReportUrl() != null) {
            final String reportUrl = config.getReportUrl();
            final int reportStatus = status;
            final long duration = System.currentTimeMillis() - start;
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    reportApi(reportUrl, reportStatus, duration);
                }
            });
        }
        return result;
    }

    private Request buildRequest(String path, Map<String, Object> params, Params config, boolean isUpload) {
        String method = config.getMethod();
        boolean multipart = isUpload || hasFiles(params);
        if (multipart) method = Params.METHOD_POST;
        HttpUrl url = HttpUrl.parse(mNetManager.resolveUrl(path));
        if (url == null) throw new IllegalArgumentException("bad url: " + path);

        Request.Builder builder = new Request.Builder();
        if (Params.METHOD_GET.equals(method) || (Params.METHOD_DELETE.equals(method) && !config.isJustJson())) {
            HttpUrl.Builder urlBuilder = url.newBuilder();
            if (params != null) {
                for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
                    if (entry.getValue() != null) urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            url = urlBuilder.build();
            builder.method(method, null);
        } else {
            builder.method(method, buildBody(params, config, multipart));
        }
        builder.url(url);
        mNetManager.applyHeaders(builder, method, url, config.isEncrypt());
        return builder.build();
    }

    private static RequestBody buildBody(Map<String, Object> params, Params config, boolean multipart) {
        if (multipart) {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    Object value = entry.getValue();
                    if (value == null) continue;
                    List<File> files = files(value);
                    if (files != null) {
                        for (File file : files) {
                            body.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(OCTET, file));
                        }
                    } else {
                        body.addFormDataPart(entry.getKey(), String.valueOf(value));
                    }
                }
            }
            if (params == null || params.isEmpty()) body.addFormDataPart("", "");
            return body.build();
        }
        if (config.isJustJson()) {
            return RequestBody.create(JSON, config.getJson() == null ? "" : config.getJson());
        }
        if (config.isJsonBody()) {
            JSONObject json = new JSONObject();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    try {
                        json.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return RequestBody.create(JSON, json.toString());
        }
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return form.build();
    }

    private static boolean hasFiles(Map<String, Object> params) {
        if (params == null) return false;
        for (Object value : params.values()) {
            if (files(value) != null) return true;
        }
        return false;
    }

    /** The files a parameter value holds, or null when it holds none. */
    private static List<File> files(Object value) {
        if (value instanceof File) return Collections.singletonList((File) value);
        if (value instanceof Collection && !((Collection<?>) value).isEmpty()) {
            List<File> files = new ArrayList<File>();
            for (Object item : (Collection<?>) value) {
                if (!(item instanceof File)) return null;
                files.add((File) item);
            }
            return files;
        }
        return null;
    }

    /** Shows the failure's tip (unless NoErrorTip) and handles an expired login. */
    private void onFailure(Context context, Params config, Result result) {
        if (result.expired) {
            onExpired();
            return;
        }
        String msg = getRespMsg(result.envelope);
        if (config.isShowErrorTip() && context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void onExpired() {
        mNetManager.onLoginExpired();
    }

    private static void deliver(Object listener, EventTypeRequest event, boolean success) {
        // a screen closed before its answer came gets nothing
        if (listener instanceof Activity && ((Activity) listener).isDestroyed()) {
            return;
        }
        if (listener instanceof OnRequestListener) {
            if (success) {
                ((OnRequestListener) listener).onSuccess(event);
            } else {
                ((OnRequestListener) listener).onFail(event);
            }
        }
    }

    private static EventTypeRequest copy(EventTypeRequest event) {
        EventTypeRequest copy = new EventTypeRequest();
        copy.setTag(event.getTag());
        copy.setObject(event.getObject());
        copy.setUrl(event.getUrl());
        copy.setTarget(event.getTarget());
        return copy;
    }

    private static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ------------------------------------------------------------- the answer cache

    private SharedPreferences cachePrefs() {
        return mContext.getApplicationContext().getSharedPreferences(CACHE_PREF_NAME, Context.MODE_PRIVATE);
    }

    private static String cacheKey(Params config, String url, Map<String, Object> params) {
        StringBuilder key = new StringBuilder(config.getCacheOwner()).append('|').append(url).append('?');
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
            key.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        return key.toString();
    }

    /**
     * The stored answer {"data": envelope, "fresh": younger than refreshAfter}, or null.
     */
    private JSONObject readCache(String key, long refreshAfter) {
        String stored = cachePrefs().getString(key, null);
        if (stored == null) return null;
        try {
            JSONObject entry = new JSONObject(stored);
            long age = System.currentTimeMillis() - entry.optLong("time");
            entry.put("fresh", refreshAfter > 0 && age >= 0 && age < refreshAfter);
            return entry;
        } catch (JSONException e) {
            return null;
        }
    }

    private void writeCache(String key, JSONObject envelope) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("time", System.currentTimeMillis());
            entry.put("data", envelope);
        } catch (JSONException e) {
            return;
        }
        cachePrefs().edit().putString(key, entry.toString()).apply();
    }

    // ------------------------------------------------------------- the API report

    /**
     * Reports one request under its path template (Params.reportUrl) to the report path of
     * BuildConfig.URL_REQUEST_REPORT on the new API base: {"url", "status", "duration"}.
     */
    private void reportApi(String reportUrl, int status, long duration) {
        try {
            JSONObject report = new JSONObject();
            report.put("url", reportUrl);
            report.put("status", status);
            report.put("duration", duration);
            String base = mNetManager.getBaseRequestNewPath();
            HttpUrl target = HttpUrl.parse(base.replaceAll("/+$", "") + HttpUrl.parse(BuildConfig.URL_REQUEST_REPORT).encodedPath());
            if (target == null) return;
            Request.Builder builder = new Request.Builder().url(target).post(RequestBody.create(JSON, report.toString()));
            mNetManager.applyHeaders(builder, Params.METHOD_POST, target, true);
            NetManager.getOkHttpClient().newCall(builder.build()).execute().close();
        } catch (Exception e) {
            CommonUtility.DebugLog.log("api report failed: " + e);
        }
    }
}
