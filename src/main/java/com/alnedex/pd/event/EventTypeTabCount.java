/*
 * Event that carries a new unread count for the bottom tab.
 */
package com.alnedex.pd.event;

/**
 * 底部标签的未读数有变化
 */
public class EventTypeTabCount {

    public int count;

    public EventTypeTabCount(int count) {
        this.count = count;
    }
}
