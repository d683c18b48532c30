package com.alnedex.common.manager.net;

import com.alnedex.common.manager.net.config.Params;

import java.util.Map;

/**
 * Makers of the request parameter maps (see Params): the name says the HTTP method, whether the
 * answer is cached, whether a failure shows an error tip and whether the request is signed.
 */
public class NetUtility {

    public static Params getJSONGetMap() {
        return new Params(Params.METHOD_GET);
    }

    public static Params getJSONPostMap() {
        return new Params(Params.METHOD_POST);
    }

    public static Params getJSONPutMap() {
        return new Params(Params.METHOD_PUT);
    }

    public static Params getJSONDeleteMap() {
        return new Params(Params.METHOD_DELETE);
    }

    /** A POST sent as form fields rather than JSON. */
    public static Params getPostMap() {
        return new Params(Params.METHOD_POST).jsonBody(false);
    }

    /** Parameters for a Retrofit call (the map is sent as it is). */
    public static Params getParams() {
        return new Params(Params.METHOD_POST);
    }

    public static Params getJSONGetMapNoErrorTip() {
        return getJSONGetMap().isShowError(false);
    }

    /** An unsigned GET, cached for the owner. */
    public static Params getJSONGetMapWithoutEncrypt(Object owner) {
        return getJSONCacheGetMap(owner).encrypt(false);
    }

    /** An unsigned GET, cached for the owner, with no error tip. */
    public static Params getJSONGetMapNoErrorTipWithoutEncrypt(Object owner) {
        return getJSONCacheGetMap(owner).isShowError(false).encrypt(false);
    }

    /** An unsigned GET, not cached. */
    public static Params getJSONGetMapWithoutEncryptAndCache() {
        return getJSONGetMap().encrypt(false);
    }

    /** A GET whose answer is cached for the owner and handed back first on the next call. */
    public static Params getJSONCacheGetMap(Object owner) {
        return getJSONGetMap().cache(owner);
    }

    /** A GET whose cached answer is used without asking the server while younger than refreshAfter ms. */
    public static Params getJSONCacheGetMap(long refreshAfter) {
        return getJSONGetMap().cache("").afterRefresh(refreshAfter);
    }

    public static Params getJSONCacheGetMapNoErrorTip(Object owner) {
        return getJSONCacheGetMap(owner).isShowError(false);
    }

    /** Sets the path template the request is reported under. */
    public static void addReportUrl(Map<String, Object> params, String reportUrl) {
        if (params instanceof Params) {
            ((Params) params).reportUrl(reportUrl);
        }
    }
}
