/*
 * Shows a web page for blood-sugar goals and lets that page call back into the app through the
 * "BloodSugarTarget" JavaScript bridge. The user's cookies are written for the start URL and for
 * each same-host link before it loads. Links to other hosts go to the browser, and URLs starting
 * with "jsbridge" are swallowed. Bridge methods open the doctor goal list, post refresh events on
 * EventBus, store a monitor plan id on the patient, or record a user action for reporting.
 */
package com.evdetec.patient.sugargoal.activity;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.doctor.activity.DoctorGoalListActivity_;
import com.evdetec.patient.sugargoal.entity.P;
import com.evdetec.patient.sugargoal.entity.SugarEvaluationResult;
import com.evdetec.patient.sugargoal.event.EventRefreshGoalList;
import com.evdetec.patient.sugargoal.event.EventRefreshMonitorResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.alnedex.common.cookie.CookieStoreManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.patient.event.EventTypeUpdatePatientInfo;
import com.alnedex.report.ActionInfo;
import com.alnedex.pd.utility.IntentUtility;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_sugar_goal_table)
public class SugarGoalTableActivity extends WBaseActivity {
    @ViewById(R.id.web_sugar_goal_table)
    WebView mWebSugarTable;

    @ViewById(R.id.load_progressbar)
    ProgressBar mProgressBar;

    @Extra
    String mUrl;
    @Extra
    String mTitle;
    @Extra
    SugarEvaluationResult mSugarEvaluation;

    @Bean
    CookieStoreManager mCookieStoreManager;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @AfterViews
    void initViews() {
        initActionBar();
        mActionBar.setNavTitle(mTitle);
        syncCookies(mUrl);
        mWebSugarTable.setWebViewClient(new WebViewClient() {
            // Always returns true, so the WebView never navigates by itself; allowed loads are
            // started here with loadUrl after cookies are set.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs beginning with "jsbridge" are consumed without loading anything.
                if (!url.startsWith("jsbridge")) {
                    if (isSameHostAsStartUrl(url)) {
                        syncCookies(url);
                    } else {
                        // A page of another host opens in the browser, away from this view's bridge.
                        IntentUtility.openInBrowser(activity, url);
                        return true;
                    }
                    // Shown before each same-host load and hidden again in onPageFinished.
                    mProgressBar.setVisibility(View.VISIBLE);
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        // JavaScript must be on for the page to reach the bridge object registered below.
        mWebSugarTable.getSettings().setJavaScriptEnabled(true);
        mWebSugarTable.getSettings().setLoadWithOverviewMode(true);
        // setAllowFileAccess 启用或禁止WebView访问文件数据
        mWebSugarTable.getSettings().setAllowFileAccess(true);
        mWebSugarTable.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSugarTable.getSettings().setAllowContentAccess(true);
        // Exposes this activity under the name "BloodSugarTarget"; only methods marked
        // @JavascriptInterface are callable from the page.
        mWebSugarTable.addJavascriptInterface(this, "BloodSugarTarget");
        mWebSugarTable.loadUrl(mUrl);
    }

    /**
     * Compares hosts case-insensitively, so hosts "Foo" and "foo" match. A null URL or a start URL
     * without a host gives false, which sends the link to the browser.
     */
    private boolean isSameHostAsStartUrl(String url) {
        if (mUrl == null || url == null) {
            return false;
        }
        String baseHost = Uri.parse(mUrl).getHost();
        String targetHost = Uri.parse(url).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(targetHost);
    }

    /**
     * Writes three cookies for the URL: the stored cookie name and value, accessId and accessKey.
     * It then flushes them so the following load sends them.
     */
    private void syncCookies(String url) {
        CookieManager tcm = CookieManager.getInstance();
        tcm.setCookie(url, mCookieStoreManager.getCookieName() + "=" + mCookieStoreManager.getCookieValue());
        tcm.setCookie(url, "accessId="+mCookieStoreManager.getAccessId());
        tcm.setCookie(url, "accessKey="+mCookieStoreManager.getSecretKey());
        CookieSyncManager.createInstance(activity).sync();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_nav_right:
                mWebSugarTable.reload();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the cache and destroys the WebView after the base class has finished its own
     * teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebSugarTable.clearCache(true);
        mWebSugarTable.destroy();
    }

    @JavascriptInterface
    @UiThread
    public void go2DoctorList() {
        DoctorGoalListActivity_.intent(activity).start();
        finish();
    }

    /**
     * Only posts an event; EventBus subscribers elsewhere perform the refresh.
     */
    @JavascriptInterface
    public void refreshSugarGoalList() {
        EventBus.getDefault().post(new EventRefreshGoalList());
    }

    @JavascriptInterface
    public void refreshSugarMonitoringResults() {
        EventBus.getDefault().post(new EventRefreshMonitorResult());
    }

    /**
     * A monitorId of 0 is ignored; any other value is stored on mPatient and broadcast as a
     * patient info update.
     */
    @JavascriptInterface
    @UiThread
    public void setMonitorId(int monitorId) {
        CommonUtility.DebugLog.log("monitorId===>" + monitorId);
        if(0 != monitorId) {
            mPatient.monitorPlanId = monitorId;
            EventBus.getDefault().post(new EventTypeUpdatePatientInfo(mPatient));
        }
    }

    /**
     * Parses the page's JSON into P and records its actionCode and actionParam1 as a click report.
     * Malformed JSON is printed and otherwise dropped.
     */
    @JavascriptInterface
    public void behaviorUpload(String jsonString){
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            P pObject = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(jsonObject, P.class);
            ActionInfo actionInfo = new ActionInfo(pObject.actionCode, pObject.actionParam1);
            WApplication.mReport.saveOnClick(this, actionInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
