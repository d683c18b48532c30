/*
 * Stand-in for the app's backend, which can't be had here: the answer envelope
 * {"code","msg","domain","itemList","extendedProperties"} of a successful request.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A successful answer: code "0" and whichever of domain / itemList / extendedProperties are set. */
public class Reply {

    private Object mDomain;
    private boolean mHasDomain;
    private List<?> mItems;
    private Map<String, Object> mExtended;
    private String mMsg = "";
    private Map<String, Object> mMembers;

    public static Reply ok() {
        return new Reply();
    }

    public static Reply domain(Object domain) {
        return new Reply().setDomain(domain);
    }

    public static Reply items(List<?> items) {
        return new Reply().setItems(items);
    }

    public Reply setDomain(Object domain) {
        mDomain = domain;
        mHasDomain = true;
        return this;
    }

    public Reply setItems(List<?> items) {
        mItems = items;
        return this;
    }

    public Reply ext(String key, Object value) {
        if (mExtended == null) mExtended = new LinkedHashMap<String, Object>();
        mExtended.put(key, value);
        return this;
    }

    /** Another member of the envelope beside those above (e.g. the cart's "ext"). */
    public Reply member(String key, Object value) {
        if (mMembers == null) mMembers = new LinkedHashMap<String, Object>();
        mMembers.put(key, value);
        return this;
    }

    public Reply msg(String msg) {
        mMsg = msg;
        return this;
    }

    /** The whole envelope. */
    public Map<String, Object> envelope() {
        Map<String, Object> envelope = new LinkedHashMap<String, Object>();
        envelope.put("code", "0");
        envelope.put("msg", mMsg);
        if (mHasDomain) envelope.put("domain", mDomain);
        if (mItems != null) envelope.put("itemList", mItems);
        if (mExtended != null) envelope.put("extendedProperties", mExtended);
        if (mMembers != null) envelope.putAll(mMembers);
        return envelope;
    }

    /** The error envelope of a refused request. */
    public static Map<String, Object> error(String code, String msg) {
        Map<String, Object> envelope = new LinkedHashMap<String, Object>();
        envelope.put("code", code);
        envelope.put("msg", msg);
        return envelope;
    }
}
