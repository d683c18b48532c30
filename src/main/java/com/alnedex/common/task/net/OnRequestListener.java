package com.alnedex.common.task.net;

import com.alnedex.common.event.EventTypeRequest;

/**
 * What a listener passed to RequestInterceptor.request(..., listener, ...) implements to get the
 * answer back on the main thread. The base activities and fragments implement it; a listener that
 * does not (a plain view sending a fire-and-forget request) gets nothing back.
 */
public interface OnRequestListener {

    /** The server answered with code "0". */
    void onSuccess(EventTypeRequest eventTypeRequest);

    /** The server answered an error code, or the request failed (no network, bad answer). */
    void onFail(EventTypeRequest eventTypeRequest);
}
