package com.alnedex.common.handler.callback;

import android.content.Context;

import com.alnedex.common.utility.CommonUtility;

/**
 * The callback of a RequestHandler: onSuccess gets the server's JSON envelope (a JSONObject, see
 * RequestInterceptor) when its code is "0"; onFailure gets the envelope of an error answer (or a
 * locally built {"code":"-1","msg":...} when no answer came). The error tip itself is shown by
 * RequestInterceptor (unless the params asked for none), so the default onFailure only logs it.
 */
public abstract class HandlerCallback {

    public abstract void onSuccess(Object object);

    public void onFailure(Context context, Object object) {
        CommonUtility.DebugLog.log("request failed: " + object);
    }
}
