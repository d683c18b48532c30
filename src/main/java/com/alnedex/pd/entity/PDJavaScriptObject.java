package com.alnedex.pd.entity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.i.JavaScriptCallbackInterface;
import com.alnedex.pd.pay.activity.MyCouponActivity_;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.pd.user.utility.UserUtility_;

/**
 * The object a web page of the app calls as window.alnedex. The page calls it on a background
 * thread, so every screen is opened through mHandler on the main thread. What this layer can do
 * itself is here (close the page, log in, the coupon list); the app's subclass
 * (PDApplication.getJavaScriptObject) opens its own screens for the rest: the assistant chat, a
 * doctor's chat, the pay screen, the orders and the services.
 */
public abstract class PDJavaScriptObject {

    public Context mContext;
    public Handler mHandler = new Handler(Looper.getMainLooper());
    public UserUtility mUserUtility;
    /** The screen showing the page; null when the page's screen didn't give itself. */
    public JavaScriptCallbackInterface mJavaScriptCallbackInterface;

    public PDJavaScriptObject(Context context, JavaScriptCallbackInterface javaScriptCallbackInterface) {
        mContext = context;
        mJavaScriptCallbackInterface = javaScriptCallbackInterface;
        mUserUtility = UserUtility_.getInstance_(context);
    }

    /** Chat with the assistant (小帮). */
    @JavascriptInterface
    public abstract void chatWithXiaoBang();

    /** The page needs a signed-in user: the login page. */
    @JavascriptInterface
    public void loginByNative() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ((PDApplication) mContext.getApplicationContext()).forward2LoginPage(false);
            }
        });
    }

    /**
     * Closes the page's screen: the screen decides when it gave itself, otherwise the activity
     * showing the page is finished.
     */
    @JavascriptInterface
    public void closeWebView(final int type) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mJavaScriptCallbackInterface != null) {
                    mJavaScriptCallbackInterface.onCloseWebView(type);
                } else if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            }
        });
    }

    /** Pays the order the page made (jsonObject: the created order as JSON). */
    @JavascriptInterface
    public abstract void onlinePayment(String jsonObject);

    /** The user's orders. */
    @JavascriptInterface
    public abstract void orders();

    /** The page of a health service (serviceType: its type, e.g. "26"). */
    @JavascriptInterface
    public abstract void gotoService(String serviceType);

    /** The user's coupons (tabIndex: the tab the page points at). */
    @JavascriptInterface
    public void goToCouponList(final int tabIndex) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MyCouponActivity_.intent(mContext).start();
            }
        });
    }

    /** A chat with the user id (name: shown in the chat's title; message: put in its input). */
    @JavascriptInterface
    public abstract void openChat(String id, String name, String message);
}
