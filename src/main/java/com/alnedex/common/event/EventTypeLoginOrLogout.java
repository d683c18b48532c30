/*
 * Holds a login status for an event; both checks compare it with the constants, so the 0 left by
 * the empty constructor counts as neither login nor logout.
 */
package com.alnedex.common.event;

/**
 * Posted when the user logs in (status 1) or out (status 2).
 */
public class EventTypeLoginOrLogout extends EventType {

    public static final int STATUS_LOGIN  = 1;
    public static final int STATUS_LOGOUT = 2;

    private int mLoginStatus;

    public EventTypeLoginOrLogout() {
    }

    public EventTypeLoginOrLogout(int loginStatus) {
        mLoginStatus = loginStatus;
    }

    public int getLoginStatus() {
        return mLoginStatus;
    }

    /**
     * No range check: any value but 1 or 2 makes both checks false.
     */
    public void setLoginStatus(int loginStatus) {
        mLoginStatus = loginStatus;
    }

    public boolean isLogin() {
        return mLoginStatus == STATUS_LOGIN;
    }

    public boolean isLoginOut() {
        return mLoginStatus == STATUS_LOGOUT;
    }
}
