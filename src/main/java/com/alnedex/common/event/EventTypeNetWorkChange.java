package com.alnedex.common.event;

/**
 * Posted when the network connection changes: whether one is up and its type
 * (a ConnectivityManager.TYPE_* value, -1 when none).
 */
public class EventTypeNetWorkChange extends EventType {

    public boolean isConnect;
    public int     netType;

    public EventTypeNetWorkChange(boolean isConnect, int netType) {
        this.isConnect = isConnect;
        this.netType = netType;
    }
}
