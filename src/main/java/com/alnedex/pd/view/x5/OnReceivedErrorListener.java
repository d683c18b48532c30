/*
 * Callback contract for reporting a web view's failed page load with its error code, description
 * and URL.
 */
package com.alnedex.pd.view.x5;

import com.tencent.smtt.sdk.WebView;

public interface OnReceivedErrorListener {

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
