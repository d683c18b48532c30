/*
 * Carries one string, set only by the constructor and read back through getmUrl.
 */
package com.alnedex.pd.article.event;

/**
 * 刷新加载指定地址的webview
 */
public class EventRefreshLoadUrl {

    private String mUrl;

    public String getmUrl() {
        return mUrl;
    }

    public EventRefreshLoadUrl(String url) {
        this.mUrl = url;
    }
}
