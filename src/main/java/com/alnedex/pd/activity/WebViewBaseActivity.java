package com.alnedex.pd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnedex.pd.R;
import com.alnedex.pd.utility.WebUtility;
import com.alnedex.pd.view.X5WebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * An article's web page (mWebView) with the article's bar below it: the like button (linear_zan:
 * mImageZan, mTextZan), the comments (linear_bibi: mTextBiBi), the bookmark (image_operation:
 * mImageOperation) and share (linear_share). The subclass fills the bar, handles its clicks and
 * loads the page after init(), which sets up the title bar and the page with the app's "alnedex"
 * object; links the app knows (parseUrl) open their screens, others load in the page.
 */
@EActivity
public abstract class WebViewBaseActivity extends PDBaseActivity {

    @ViewById
    public X5WebView mWebView;
    @ViewById
    public ProgressBar mLoadProgressBar;
    @ViewById
    public ImageView mImageZan;
    @ViewById
    public TextView mTextZan;
    @ViewById
    public TextView mTextBiBi;
    @ViewById(R.id.image_operation)
    public ImageView mImageOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pd_web_view_base);
    }

    /** Sets up the title bar and the page. */
    public void init() {
        initActionBar();
        mWebView.addJavascriptInterface(mApplication.getJavaScriptObject(activity, null), "alnedex");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return parseUrl(url);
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
                mActionBar.setNavTitle(title);
            }
        });
    }

    /**
     * Opens the screen of a link the app knows.
     *
     * @return true when the link was taken (the page doesn't load it)
     */
    public boolean parseUrl(String url) {
        return WebUtility.go2SpecActivity(activity, url);
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
