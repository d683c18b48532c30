/*
 * Holds the message centre's two unread counts behind plain accessors. It is serializable so it
 * can be passed as an activity extra, as InfoCenterView does when it opens the message centre.
 */
package com.evdetec.patient.infocenter.entity;

import java.io.Serializable;

/**
 * Unread counts of the message centre: notifications (my news) and private letters.
 */
public class InfoCenterUnReadEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int noticeCount;
    private int privateLetterCount;

    public int getNoticeCount() {
        return noticeCount;
    }

    public void setNoticeCount(int noticeCount) {
        this.noticeCount = noticeCount;
    }

    public int getPrivateLetterCount() {
        return privateLetterCount;
    }

    public void setPrivateLetterCount(int privateLetterCount) {
        this.privateLetterCount = privateLetterCount;
    }

    /** All unread messages. */
    public int getTotalCount() {
        // This is a plain int sum, so counts of 3 and 4 give 7.
        return noticeCount + privateLetterCount;
    }
}
