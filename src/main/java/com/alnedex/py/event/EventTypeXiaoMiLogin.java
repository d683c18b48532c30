package com.alnedex.py.event;

import java.util.Map;

/**
 * Posted by XiaoMiLoginActivity when the Mi sign-in page calls back: the callback's parameters,
 * among them the Mi user id and the app token.
 */
public class EventTypeXiaoMiLogin {

    private Map<String, String> mParams;

    public EventTypeXiaoMiLogin(Map<String, String> params) {
        this.mParams = params;
    }

    public String getUserId() {
        return mParams.get("userId");
    }

    public String getAppToken() {
        return mParams.get("appToken");
    }
}
