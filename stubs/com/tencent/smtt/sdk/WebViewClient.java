/*
 * Stand-in for the X5 web view engine's page client (the engine can't be had here): the stand-in
 * WebView calls these from the system android.webkit client it installs. The defaults do what the
 * system client does by default: let the web view load the url and ignore the rest.
 */
package com.tencent.smtt.sdk;

public class WebViewClient {

    /** Returns true when the caller has handled url; false lets the web view load it. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
