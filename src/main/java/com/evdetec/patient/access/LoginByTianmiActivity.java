/*
 * Hosts a web login page in a WebView and returns the identity token it yields to the calling
 * activity. The WebViewClient watches each URL it navigates to for a "token=" marker, takes the
 * token and sets the result. Back key and nav button walk the WebView history before closing the
 * screen, and session cookies are cleared when the screen is destroyed.
 */
package com.evdetec.patient.access;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.alnedex.common.utility.CommonUtility;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_login_tianmi)
public class LoginByTianmiActivity extends WBaseActivity {
	@ViewById(R.id.webView_tianmi)
	WebView mWebViewTianmi;

	private String mUrl = "https://ucenter.partner.example/sso/login.php?ref=www.app.example";

	@AfterViews
	void initData() {
		initActionBar();
		mActionBar.setNavTitle("甜蜜家园账号登录");
		mWebViewTianmi.loadUrl(mUrl);
		mWebViewTianmi.getSettings().setUseWideViewPort(true);
		mWebViewTianmi.getSettings().setLoadWithOverviewMode(true);
		// Caching is off and JavaScript is on; these settings are applied after loadUrl has been
		// called.
		mWebViewTianmi.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebViewTianmi.getSettings().setJavaScriptEnabled(true);
		mWebViewTianmi.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The error description from the WebView is shown to the user as it arrives.
				CommonUtility.UIUtility.toast(activity, description);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CommonUtility.DebugLog.log("url===>" + url);
				// after login the page redirects to a url carrying the identity token
				if (url.contains("token=")) {
					// The offset 6 is the length of "token=", so everything after the marker is
					// kept. For example, ".../cb?token=ab12&x=1" yields "ab12&x=1", query suffix
					// included.
					String token = url.substring((url.indexOf("token=") + 6));
					Intent data = new Intent();
					data.putExtra("identity_key", token);
					// The result is set before the empty check, so the caller receives RESULT_OK
					// and an empty "identity_key" even on the failure path, and the screen stays
					// open then.
					setResult(RESULT_OK, data);
					if (token.equals("")) {
						CommonUtility.UIUtility.toast(activity, "登录失败");
					} else {
						finish();
					}
				}
				// Returning false lets the WebView go on loading the URL itself.
				return false;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pages through the WebView history first and only falls to the default handling when
		// there is no history left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebViewTianmi.canGoBack()) {
			mWebViewTianmi.goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	@Click(R.id.ll_nav_left)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_nav_left:
			if (mWebViewTianmi.canGoBack()) {
				mWebViewTianmi.goBack();
				return;
			}
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CookieManager cm = CookieManager.getInstance();
		// Session cookies are dropped so the next visit to this page starts a new login.
		cm.removeSessionCookie();
	}
}
