package com.alnedex.pd.i;

/**
 * What the "alnedex" object of a web page (PDJavaScriptObject) asks of the screen showing the
 * page.
 */
public interface JavaScriptCallbackInterface {

    /** The page asked to close its web view; type says which page it was. */
    void onCloseWebView(int type);
}
