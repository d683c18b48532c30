package com.alnedex.pd.activity;

import android.content.Context;

import org.androidannotations.annotations.EActivity;

/**
 * A web page that loads again whenever the user comes back to it from another screen (e.g. the
 * points mall, whose balance changes in the screens it opens).
 */
@EActivity
public class WebViewBackRefreshActivity extends WebViewHelpActivity {

    public static void go2Page(Context context, String title, String url) {
        WebViewBackRefreshActivity_.intent(context).mTitle(title).mUrl(url).start();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mWebView.reload();
    }
}
