package com.alnedex.pd.view;

import android.content.Context;
import android.util.AttributeSet;

import com.alnedex.pd.view.x5.OnPageFinishedListener;
import com.alnedex.pd.view.x5.OnReceivedErrorListener;
import com.alnedex.pd.view.x5.OnUrlCheckListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The app's web view: JavaScript and DOM pages on, pages fitted to the screen width. A page client
 * set by the caller keeps working; on top of it the view tells its own listeners when a page has
 * finished, when a load failed, and asks the url check listener before following a link.
 */
public class X5WebView extends WebView {

    private OnPageFinishedListener mOnPageFinishedListener;
    private OnUrlCheckListener mOnUrlCheckListener;
    private OnReceivedErrorListener mOnReceivedErrorListener;

    public X5WebView(Context context) {
        this(context, null);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public X5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        setWebViewClient(new WebViewClient());
    }

    /**
     * Installs client wrapped so that this view's listeners are told as well; client is asked
     * first whether it handles a url, then the url check listener.
     */
    @Override
    public void setWebViewClient(final WebViewClient client) {
        super.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (client.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }
                return mOnUrlCheckListener != null && mOnUrlCheckListener.checked(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(view, url);
                if (mOnPageFinishedListener != null) {
                    mOnPageFinishedListener.onPageFinished();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(view, errorCode, description, failingUrl);
                if (mOnReceivedErrorListener != null) {
                    mOnReceivedErrorListener.onReceivedError(view, errorCode, description, failingUrl);
                }
            }
        });
    }

    public void setOnPageFinishedListener(OnPageFinishedListener listener) {
        mOnPageFinishedListener = listener;
    }

    public void setOnUrlCheckListener(OnUrlCheckListener listener) {
        mOnUrlCheckListener = listener;
    }

    public void setOnReceivedErrorListener(OnReceivedErrorListener listener) {
        mOnReceivedErrorListener = listener;
    }
}
