package com.alnedex.pd.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alnedex.pd.R;
import com.alnedex.pd.i.JavaScriptCallbackInterface;
import com.alnedex.pd.utility.WebUtility;
import com.alnedex.pd.view.X5WebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.builder.ActivityIntentBuilder;

/**
 * A web page (mUrl) under a title bar (mTitle, or the page's own title when none is given), with
 * the app's "alnedex" object on the page. A link the app knows (parseUrl: WebUtility's in-app
 * links) opens its screen; a pdf or apk goes to the system; a phone number to the dialer; any other
 * link loads in the page. Back goes back in the page first. Subclasses may add views to the title
 * bar's right end (mLayoutExtend) and override initData, which loads the page.
 */
@EActivity
public class WebViewHelpActivity extends PDBaseActivity implements JavaScriptCallbackInterface {

    @Extra
    public String mTitle;
    @Extra
    public String mUrl;

    @ViewById
    public X5WebView mWebView;
    @ViewById
    public ProgressBar mLoadProgressBar;
    /** Views of the subclass at the right end of the title bar. */
    @ViewById
    public LinearLayout mLayoutExtend;

    public static void go2Page(Context context, String title, String url) {
        WebViewHelpActivity_.intent(context).mTitle(title).mUrl(url).start();
    }

    /**
     * @param back2Home   leaving the page opens the main page
     * @param pushMessage started from outside a screen (a push message): a new task
     */
    public static void go2Page(Context context, String title, String url, boolean back2Home, boolean pushMessage) {
        ActivityIntentBuilder<?> builder = WebViewHelpActivity_.intent(context).mTitle(title).mUrl(url).isBackHome(back2Home);
        if (pushMessage) {
            builder.flags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        builder.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pd_web_view_help);
    }

    @AfterViews
    public void initWebView() {
        initActionBar();
        mWebView.addJavascriptInterface(mApplication.getJavaScriptObject(activity, this), "alnedex");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return overrideUrl(url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mLoadProgressBar.setProgress(newProgress);
                mLoadProgressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (TextUtils.isEmpty(mTitle)) {
                    mActionBar.setNavTitle(title);
                }
            }
        });
        initData();
    }

    /** Shows the title and loads the page. */
    public void initData() {
        mActionBar.setNavTitle(mTitle);
        mWebView.loadUrl(mUrl);
    }

    public X5WebView getWebView() {
        return mWebView;
    }

    /**
     * Opens the screen of a link the app knows.
     *
     * @return true when the link was taken (the page doesn't load it)
     */
    public boolean parseUrl(String url) {
        return WebUtility.go2SpecActivity(activity, url);
    }

    /** Where a link of the page goes; true when it doesn't load in the page. */
    boolean overrideUrl(String url) {
        if (url.endsWith(".pdf") || url.endsWith(".apk")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }
        if (url.startsWith("tel:")) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            return true;
        }
        return parseUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (isBackHome) {
                mApplication.forwardMainPage(activity);
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onCloseWebView(int type) {
        finish();
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
