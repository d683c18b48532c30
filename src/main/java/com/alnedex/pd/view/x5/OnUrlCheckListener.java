package com.alnedex.pd.view.x5;

/**
 * Asked by {@link com.alnedex.pd.view.X5WebView} before it follows a link: true means the url was
 * handled (e.g. opened as an in-app screen) and the web view stays where it is.
 */
public interface OnUrlCheckListener {

    boolean checked(String url);
}
