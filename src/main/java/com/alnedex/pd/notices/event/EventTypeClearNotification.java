/*
 * EventBus message saying which list was cleared. isPrivateLetter is true only for type 1, so any
 * other value counts as the notifications.
 */
package com.alnedex.pd.notices.event;

/**
 * 清空了通知 (type 0) 或私信 (type 1)
 */
public class EventTypeClearNotification {

    public static final int TYPE_NOTIFICATION   = 0;
    public static final int TYPE_PRIVATE_LETTER = 1;

    private int mType;

    public EventTypeClearNotification(int type) {
        this.mType = type;
    }

    public boolean isPrivateLetter() {
        return mType == TYPE_PRIVATE_LETTER;
    }
}
