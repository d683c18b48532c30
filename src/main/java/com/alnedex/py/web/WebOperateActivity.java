/*
 * A web page screen built on WebViewHelpActivity. Its static go2Page overloads start it through
 * the WebOperateActivity_ intent builder, passing a title, a URL and optional flags, and parseUrl
 * sends URLs to WebUtility.go2SpecActivity.
 */
package com.alnedex.py.web;

import android.content.Context;
import android.content.Intent;

import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.utility.WebUtility;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.api.builder.ActivityIntentBuilder;

@EActivity
public class WebOperateActivity extends WebViewHelpActivity {
    /**
     * Leaves isBackHome unset, so the screen uses that option's default.
     */
    public static void go2Page(Context context, String title, String url) {
        WebOperateActivity_.intent(context).mTitle(title).mUrl(url).start();
    }

    public static void go2Page(Context context, String title, String url, boolean isBackHome) {
        WebOperateActivity_.intent(context).mTitle(title).mUrl(url).isBackHome(isBackHome).start();
    }

    /**
     * Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is not
     * an Activity.
     */
    public static void go2Page(Context context, String title, String url, boolean isBackHome, boolean isPush) {
        ActivityIntentBuilder<?> mActivityIntentBuilder = WebOperateActivity_.intent(context).mTitle(title).mUrl(url).isBackHome(isBackHome);
        if (isPush) {
            mActivityIntentBuilder.flags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mActivityIntentBuilder.start();
    }

    /**
     * The boolean returned here is exactly what WebUtility.go2SpecActivity returns for this URL.
     */
    @Override
    public boolean parseUrl(String url) {
        return WebUtility.go2SpecActivity(activity, url);
    }
}
