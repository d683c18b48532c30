package com.alnedex.share.commons;

/**
 * The app's keys for the share platforms, read by the share board: the WeChat app id and secret
 * (WeChat friends and Moments are registered with them).
 */
public class ShareConfig {

    private final String mWxAppId;
    private final String mWxAppSecret;

    public ShareConfig(String wxAppId, String wxAppSecret) {
        mWxAppId = wxAppId;
        mWxAppSecret = wxAppSecret;
    }

    public String getWxAppId() {
        return mWxAppId;
    }

    public String getWxAppSecret() {
        return mWxAppSecret;
    }
}
