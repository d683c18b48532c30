package com.alnedex.common.event;

import org.json.JSONObject;

/**
 * The answer to one request sent through RequestInterceptor, handed to the caller's
 * onSuccess / onFail.
 * <ul>
 * <li>getData(): the whole JSON envelope the server answered (see RequestInterceptor), so callers
 * read data.optJSONObject("domain"), data.optJSONArray("itemList"),
 * data.optJSONObject("extendedProperties"); on a failure without a server answer it holds
 * {"code":"-1","msg":...} built locally.</li>
 * <li>getTag(): the tag the request was sent with (an R.id.request_x).</li>
 * <li>getObject(): the object passed to the request along with it.</li>
 * <li>isCache(): true when the data comes from the local response cache, not the server.</li>
 * </ul>
 */
public class EventTypeRequest extends EventType {

    private int        mTag;
    private JSONObject mData;
    private Object     mObject;
    private boolean    mCache;
    private String     mUrl;
    private String     mCode;
    private String     mMsg;
    private Object     mTarget;

    public EventTypeRequest() {
    }

    public EventTypeRequest(int tag, JSONObject data) {
        mTag = tag;
        mData = data;
    }

    public int getTag() {
        return mTag;
    }

    public void setTag(int tag) {
        mTag = tag;
    }

    public JSONObject getData() {
        return mData;
    }

    public void setData(JSONObject data) {
        mData = data;
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public boolean isCache() {
        return mCache;
    }

    public void setCache(boolean cache) {
        mCache = cache;
    }

    /** The request path as the caller gave it. */
    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /** The envelope's "code" ("0" on success). */
    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    /** The envelope's "msg": the error text on a failure. */
    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    /** The listener the request was sent for (activity, fragment, view...). */
    public Object getTarget() {
        return mTarget;
    }

    public void setTarget(Object target) {
        mTarget = target;
    }
}
