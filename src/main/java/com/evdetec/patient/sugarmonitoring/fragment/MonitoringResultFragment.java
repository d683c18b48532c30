/*
 * Shows the blood-sugar evaluation result as a web page inside the app and lets the user start a
 * new monitoring. initViews configures the WebView, writes the login cookies for the result URL,
 * installs a client that keeps same-host links in the view and sends other hosts to the browser,
 * and then loads the page. The add-new button is shown only while the result URL itself is
 * displayed, and onBack steps back through web history before closing the activity.
 */
package com.evdetec.patient.sugarmonitoring.fragment;

import android.annotation.TargetApi;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseFragment;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.sugargoal.activity.SugarGoalTableActivity_;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.alnedex.common.cookie.CookieStoreManager;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.report.ActionInfo;
import com.alnedex.pd.utility.IntentUtility;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Description: 血糖监测结果页
 */
@EFragment(R.layout.fragment_sugar_monitoring_result)
public class MonitoringResultFragment extends WBaseFragment {
    @ViewById(R.id.webView_monitor)
    WebView mWebViewMonitor;
    @ViewById(R.id.effect_add_new_sugar_monitoring)
    EffectColorButton mEffectAddNew;
    @ViewById(R.id.load_progressbar)
    ProgressBar mProgressBar;
    @Bean
    CookieStoreManager mCookieStoreManager;

    private String mUrl;

    @TargetApi(11)
    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle("评估结果");
        mApplication.putFilterKey(fragment, R.id.effect_add_new_sugar_monitoring);

        // mUrl is the reference for both the same-host check and the button visibility rule below.
        mUrl = mApplication.getSugarMonitoringResultPath();

        mWebViewMonitor.getSettings().setJavaScriptEnabled(true);
        mWebViewMonitor.getSettings().setLoadWithOverviewMode(true);
        mWebViewMonitor.getSettings().setAllowFileAccess(true);//告诉WebView启用文件访问
        mWebViewMonitor.getSettings().setAllowContentAccess(true);
        mWebViewMonitor.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Exposes the hosting activity to page scripts under the name BloodSugarTarget.
        mWebViewMonitor.addJavascriptInterface(activity, "BloodSugarTarget");//将javascript与java交互

        // Cookies are written before the first loadUrl below, so the first request already carries
        // the login state.
        syncCookies(mUrl);

        mWebViewMonitor.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Links load here, with fresh cookies, only when their host equals mUrl's host
                // ignoring case; a URL without a host, or an mUrl without one, never matches and
                // goes to the browser.
                String host = Uri.parse(mUrl).getHost();
                if (host != null && host.equalsIgnoreCase(Uri.parse(url).getHost())) {
                    syncCookies(url);
                } else {
                    // A page of another host opens in the browser, away from this view's bridge.
                    IntentUtility.openInBrowser(activity, url);
                    return true;
                }
                // The bar shown here is hidden again in onPageFinished.
                mProgressBar.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                mProgressBar.setVisibility(View.GONE);
                // Exact string match: any other page, even one on the same host or the result path
                // with an added query, hides the add-new button.
                if (!mUrl.equals(url)) {
                    mEffectAddNew.setVisibility(View.GONE);
                } else {
                    mEffectAddNew.setVisibility(View.VISIBLE);
                }
            }
        });
        mWebViewMonitor.loadUrl(mUrl);
    }

    @Override
    @Click({R.id.effect_add_new_sugar_monitoring})
    public void onClick(View view) {
        super.onClick(view);
        if (!mApplication.doFilterLogin(fragment, view.getId())) {
            switch (view.getId()) {
                case R.id.effect_add_new_sugar_monitoring:
                    //跳转到血糖监测input
                    ActionInfo actionInfo = new ActionInfo(45, "monitoring_start");
                    WApplication.mReport.saveOnClick(activity, actionInfo);
                    SugarGoalTableActivity_.intent(activity).mTitle("给点料").mUrl(mApplication.getSugarMonitoringTablePath()).start();
                    break;
            }
        }
    }

    /**
     * Web history goes first; the activity finishes only when there is no earlier page.
     */
    public void onBack() {
        if (mWebViewMonitor.canGoBack()) {
            mWebViewMonitor.goBack();
        } else {
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache is cleared before destroy(), since the view must not be used after destroy().
        mWebViewMonitor.clearCache(true);
        mWebViewMonitor.destroy();
    }

    //cookie同步  原生和web端登录状态一致
    private void syncCookies(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Three cookies go to this exact URL: the session cookie under its stored name, then
        // accessId and accessKey; the sync call after them flushes the store.
        cookieManager.setCookie(url, mCookieStoreManager.getCookieName() + "=" + mCookieStoreManager.getCookieValue());
        cookieManager.setCookie(url, "accessId=" + mCookieStoreManager.getAccessId());
        cookieManager.setCookie(url, "accessKey=" + mCookieStoreManager.getSecretKey());
        CookieSyncManager.createInstance(activity).sync();
    }
}
