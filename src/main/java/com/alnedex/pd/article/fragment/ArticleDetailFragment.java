package com.alnedex.pd.article.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.R;
import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.article.activity.ArticleDetailMainActivity;
import com.alnedex.pd.article.event.EventRefreshLoadUrl;
import com.alnedex.pd.article.event.EventWebViewFontChange;
import com.alnedex.pd.fragment.PDBaseFragment;
import com.alnedex.pd.utility.WebUtility;
import com.alnedex.pd.view.X5WebView;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class ArticleDetailFragment extends PDBaseFragment {

    // 进度条
    @ViewById
    ProgressBar mLoadProgressBar;
    // webview
    @ViewById
    X5WebView mWebView;
    public WebSettings mWebSetting;

    private ArticleDetailMainActivity mMainActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article_detail, null);
    }

    @AfterViews
    void afterViews() {
        // The host must be ArticleDetailMainActivity, and its mKnowledgeInfo must already hold
        // articleUrl when initWebView loads it.
        mMainActivity = (ArticleDetailMainActivity) getActivity();
        initWebView();
    }

    public X5WebView getWebView() {
        return mWebView;
    }

    /**
     * 初始化webview
     */
    private void initWebView() {
        // Registered before loadUrl so the bridge is present when the article page first loads.
        mWebView.addJavascriptInterface(mApplication.getJavaScriptObject(activity, null), "alnedex");
        mWebSetting = mWebView.getSettings();
        mWebSetting.setJavaScriptEnabled(true);
        mWebSetting.setUseWideViewPort(true);
        mWebSetting.setLoadWithOverviewMode(true);
        mWebSetting.setAllowFileAccess(false); //禁止访问文件
        // Uses a cached copy whenever one exists, even a stale one, and goes to the network only
        // otherwise.
        mWebSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebSetting.setAllowContentAccess(true); // 允许访问Content Provider的资源
        mWebView.setWebViewClient(initWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.loadUrl(mMainActivity.mKnowledgeInfo.articleUrl);

        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the back key's ACTION_DOWN is consumed, and only while the view has
                // history. Returning false leaves the key to the normal handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mWebView.canGoBack()) {
                            mWebView.goBack(); //goBack()表示返回WebView的上一页面
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    private WebViewClient initWebViewClient() {
        return new WebViewClient() {
            // 页面跳转的处理
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                CommonUtility.DebugLog.log("url=" + url);
                // Suffix match on the whole URL, so ".../a.pdf" matches but ".../a.pdf?x=1" does
                // not.
                if (url.endsWith("pdf") || url.endsWith("apk")) {
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } else if (url.startsWith("alnedex://")) {
                    String[] data = url.replace("alnedex://", "").split("/");
                    if (data[0].trim().equals("articles")) {
                        String aid = data[1];
                        EventBus.getDefault().post(new EventRefreshLoadUrl(aid));
                    } else if (!parseUrl(url) && !url.startsWith("jsbridge")) {
                        WebViewHelpActivity.go2Page(activity, null, url);
                    }
                } else if (!parseUrl(url) && !url.startsWith("jsbridge")) {
                    // isOwnCreate on the host decides the target: when false, the link opens a
                    // help page; when true, it replaces the current page in this view.
                    if (!mMainActivity.isOwnCreate) {
                        WebViewHelpActivity.go2Page(activity, null, url);
                    } else {
                        view.loadUrl(url);
                    }
                }
                // Returning true for every URL stops the web view from navigating on its own, so
                // each load happens only through the explicit loadUrl above.
                return true;
            }
        };
    }

    public void onEvent(EventWebViewFontChange event) {
        // getFontSize is used as an index into TEXTSIZES, so it must be within that array's
        // bounds. mWebSetting must already be set by initWebView.
        mWebSetting.setTextSize(ArticleDetailMainActivity.TEXTSIZES[event.getFontSize()]);
    }

    private boolean parseUrl(String url) {
        return WebUtility.go2SpecActivity(activity, url, false);
    }

    private class WebChromeClient extends com.tencent.smtt.sdk.WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // At 100 the bar hides. Any lower value shows it again, so a later navigation brings
            // the bar back.
            if (newProgress == 100) {
                mLoadProgressBar.setVisibility(View.GONE);
            } else {
                if (mLoadProgressBar.getVisibility() == View.GONE)
                    mLoadProgressBar.setVisibility(View.VISIBLE);
                mLoadProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(webView, newProgress);
        }
    }

    @Override
    public void onDestroy() {
        // The null check plus the reset to null make a repeated call do nothing.
        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebSetting.setBuiltInZoomControls(true);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

}
