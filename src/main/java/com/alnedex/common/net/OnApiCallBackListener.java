package com.alnedex.common.net;

import android.content.Context;

import org.json.JSONObject;

/**
 * The answer of a call run by ApiProcess, on the main thread: onSuccess with the body (for a
 * JSONObject body only when its envelope code is "0"), onFail with the error envelope
 * ({"code","msg"}; built locally when no answer came) and the call's ApiProcess.Params.
 */
public abstract class OnApiCallBackListener<T> {

    public abstract void onSuccess(T t);

    public void onFail(Context context, ApiProcess.Params params, JSONObject jsonObject) {
    }
}
