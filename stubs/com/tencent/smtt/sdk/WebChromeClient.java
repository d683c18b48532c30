/*
 * Stand-in for the X5 web view engine's chrome client (the engine can't be had here): the
 * stand-in WebView calls these from the system android.webkit chrome client it installs.
 */
package com.tencent.smtt.sdk;

public class WebChromeClient {

    /** newProgress runs from 0 to 100. */
    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }
}
