package com.evdetec.patient.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alnedex.pd.entity.PDJavaScriptObject;
import com.alnedex.pd.i.JavaScriptCallbackInterface;
import com.alnedex.pd.utility.WebUtility;
import com.alnedex.pd.utility.push.JPushUtility_;
import com.alnedex.py.application.PYApplication;
import com.alnedex.share.commons.ShareConfig;
import com.evdetec.patient.BuildConfig;
import com.evdetec.patient.MainActivity_;
import com.evdetec.patient.access.FastLoginActivity_;
import com.evdetec.patient.constant.WConstants;
import com.evdetec.patient.utility.JavaScriptObject;
import com.evdetec.patient.utility.PatientUtility;

import org.androidannotations.annotations.EApplication;

/**
 * The patient app's application: its login and main pages, its database, its share keys, its
 * web-page bridge (JavaScriptObject) and in-app link handler (PatientUtility), and the web pages
 * only the app opens. Started by the host; the generated WApplication_ is the one the manifest
 * names.
 */
@EApplication
public class WApplication extends PYApplication {

    /** The WeChat keys of the patient app (placeholders in this copy). */
    private static final String WX_APP_ID     = "YOUR_WX_APP_ID_PATIENT";
    private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET_PATIENT";

    /** The web app's pages: host ("www" for release, "stage" otherwise), then the page. */
    private static final String URL_WEB_APP = "http://%s.health-portal.example/webapp/base/index.php#%s";
    /** The "早餐7.8" breakfast pages; their home page ends in index.php#default. */
    private static final String URL_BREAKFAST = "http://%s.health-portal.example/webapp/breakfast/index.php#default";

    /** Set while doFilterLogin(owner, viewId, back2Home) runs: what the login page it opens does after the login. */
    private boolean mFilterBack2Home;

    private ShareConfig mShareConfig;

    @Override
    public void onApplicationCreate() {
        super.onApplicationCreate();
        // The app's routes come after the data layer's ones for every in-app link.
        WebUtility.register(new PatientUtility());
        // Pushes reach the signed-in user's alias.
        JPushUtility_.getInstance_(this).init();
    }

    // ------------------------------------------------------------------ login and main pages

    /**
     * Opens the phone-number login page.
     *
     * @param back2Home after the login, go to the main page; otherwise back to the screen the
     *                  user was on
     */
    @Override
    public void forward2LoginPage(boolean back2Home) {
        FastLoginActivity_.intent(this).mIsBackPre(!back2Home).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
    }

    @Override
    public void forward2LoginPage() {
        forward2LoginPage(mFilterBack2Home);
    }

    /**
     * As doFilterLogin(owner, viewId); the login page it opens goes on to the main page after the
     * login when back2Home.
     */
    public boolean doFilterLogin(Object owner, int viewId, boolean back2Home) {
        mFilterBack2Home = back2Home;
        try {
            return doFilterLogin(owner, viewId);
        } finally {
            mFilterBack2Home = false;
        }
    }

    @Override
    public void forwardMainPage(Context context) {
        MainActivity_.IntentBuilder_ builder = MainActivity_.intent(context);
        if (!(context instanceof Activity)) {
            builder.flags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        builder.start();
    }

    // ------------------------------------------------------------------ data layer hooks

    @Override
    public String getDbName() {
        return WConstants.DB_NAME;
    }

    @Override
    public synchronized ShareConfig getShareConfig() {
        if (mShareConfig == null) {
            mShareConfig = new ShareConfig(WX_APP_ID, WX_APP_SECRET);
        }
        return mShareConfig;
    }

    @Override
    public PDJavaScriptObject getJavaScriptObject(Context context, JavaScriptCallbackInterface callback) {
        return new JavaScriptObject(context, callback);
    }

    // ------------------------------------------------------------------ the app's web pages

    private String getHost() {
        return isRelease() ? "www" : "stage";
    }

    /** The "早餐7.8" pages. */
    public String getBreakfastRequestPath() {
        return String.format(URL_BREAKFAST, getHost());
    }

    /** The "糖友餐厅" (dining hall) page. */
    public String getHallPath() {
        return BuildConfig.URL_HALL;
    }

    /** The table of glucose goals the doctors fill in ("给点料"). */
    public String getSugarGoalTablePath() {
        return String.format(URL_WEB_APP, getHost(), "sugargoal/table");
    }

    /** The table of monitoring schemes ("给点料"). */
    public String getSugarMonitoringTablePath() {
        return String.format(URL_WEB_APP, getHost(), "sugarmonitoring/table");
    }

    /** The result of the monitoring-scheme evaluation ("评估结果"). */
    public String getSugarMonitoringResultPath() {
        return String.format(URL_WEB_APP, getHost(), "sugarmonitoring/result");
    }
}
