/*
 * Routes request outcomes to a HandlerCallback: a sender posts a message whose what picks success
 * or failure and whose obj is the payload, and handleMessage calls the matching method, passing
 * the stored Context only on failure.
 */
package com.alnedex.common.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alnedex.common.handler.callback.HandlerCallback;

/**
 * Main-thread handler that RequestInterceptor.requestByHandler answers through: a message
 * {@link #WHAT_SUCCESS} or {@link #WHAT_FAIL} carrying the JSON envelope reaches the callback.
 */
public class RequestHandler extends Handler {

    public static final int WHAT_SUCCESS = 1;
    public static final int WHAT_FAIL    = 2;

    private final Context         mContext;
    private final HandlerCallback mCallback;

    public RequestHandler(Context context, HandlerCallback callback) {
        // The main looper makes every callback run on the UI thread, whichever thread sends the
        // message.
        super(Looper.getMainLooper());
        mContext = context;
        mCallback = callback;
    }

    public Context getContext() {
        return mContext;
    }

    public HandlerCallback getCallback() {
        return mCallback;
    }

    @Override
    public void handleMessage(Message msg) {
        // Without a callback every message is dropped, unknown codes included.
        if (mCallback == null) return;
        switch (msg.what) {
            case WHAT_SUCCESS:
                mCallback.onSuccess(msg.obj);
                break;
            case WHAT_FAIL:
                mCallback.onFailure(mContext, msg.obj);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
