/*
 * Event that reports a finished share together with its content type code.
 */
package com.alnedex.pd.event;

/**
 * 分享完成：contentType 是分享内容的种类 (3 为评价)
 */
public class EventTypeShareComplete {

    private int mContentType;

    public EventTypeShareComplete(int contentType) {
        this.mContentType = contentType;
    }

    public int getContentType() {
        return mContentType;
    }
}
