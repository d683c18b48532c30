package com.alnedex.pd.view.x5;

/**
 * Told by {@link com.alnedex.pd.view.X5WebView} each time a page has finished loading.
 */
public interface OnPageFinishedListener {

    void onPageFinished();
}
