/*
 * Shows a web page from the application's breakfast path in a WebView and copies the login cookie
 * into the web cookie store before same-host loads. Links to other hosts are handed to an external
 * viewer. Each finished load decides whether the back button shows: only the start URL or a page
 * ending in index.php#default hides it. Pages call native code through the Breakfast78 JavaScript
 * object. A photo pick stores an upload URL and callback, the activity result starts a background
 * upload, and the finish step hands the encoded response to that page callback.
 */
package com.evdetec.patient.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseFragment;
import com.evdetec.patient.access.LoginActivity_;
import com.evdetec.patient.doctor.activity.DoctorTeamListActivity_;
import com.evdetec.patient.doctor.entity.DoctorType;
import com.evdetec.patient.record.food.activity.FoodCategoryLibraryActivity_;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.alnedex.common.cookie.CookieStoreManager;
import com.alnedex.common.event.EventTypeLoginOrLogout;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.LoadingView;
import com.alnedex.filechoose.activity.PhotoToolActivity;
import com.alnedex.share.commons.ShareData;
import com.alnedex.share.widget.AlnedexCustomShareBoard;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.impl.cookie.BasicClientCookie;

@EFragment(R.layout.fragment_breakfast78)
public class Breakfast78Fragment extends WBaseFragment {

	private boolean	isCanGoBack;
	@ViewById(R.id.load_progressbar)
	ProgressBar		mProgressBar;
	@ViewById(R.id.webView)
	WebView			mWebView;
	@Bean
	CookieStoreManager mCookieStoreManager;

	private String	mUrl;
	/**
	 * Set once to the start URL and never updated, so cookie re-syncs after login always target
	 * the start URL, not the page being shown.
	 */
	private String	mCurrentUrl;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@AfterViews
	public void initDate() {
		mUrl = mApplication.getBreakfastRequestPath();
		mCurrentUrl = mApplication.getBreakfastRequestPath();

		initActionBar();
		mActionBar.hideNavLeft();
		mActionBar.setNavTitle("早餐7.8");
		mActionBar.setTextNavRight("刷新");
		
		// Cookies must be in the store before loadUrl, or the first request goes out without the
		// session.
		syncCookies(mCurrentUrl);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAllowContentAccess(true);
		mWebView.loadUrl(mCurrentUrl);
		mWebView.addJavascriptInterface(this, "Breakfast78");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (url.equals(mUrl) || url.endsWith("index.php#default")) {
					isCanGoBack = false;
				} else {
					isCanGoBack = true;
				}

				if (isCanGoBack) {
					mActionBar.showNavLeft();
				} else {
					mActionBar.hideNavLeft();
				}
				mProgressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// URLs starting with jsbridge are swallowed: nothing loads, and true is still
				// returned.
				if(!url.startsWith("jsbridge")){
					// For the same host, cookies are re-synced for that URL and the page loads in
					// this view with the progress bar shown. For other hosts, the URL goes to
					// whatever activity handles ACTION_VIEW, and a failure to find one is only
					// logged.
					if (isAppHost(url)) {
						syncCookies(url);
						mProgressBar.setVisibility(View.VISIBLE);
						view.loadUrl(url);
					} else {
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Returning true for every URL means the WebView never navigates on its own, and
				// each load above is explicit.
				return true;
			}
		});
	}

	private boolean isAppHost(String url) {
		String host = Uri.parse(mUrl).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
	}
	

	@Override
	public void onLoginOrLogout(EventTypeLoginOrLogout event) {
		super.onLoginOrLogout(event);
		// Status 2 clears every cookie and returns to the start URL. Any other status re-applies
		// the session cookie and reloads the current page.
		if(2 == event.getLoginStatus()){
			CookieManager.getInstance().removeAllCookie();
			mWebView.loadUrl(mUrl);
		}else{
			syncCookies(mCurrentUrl);
			mWebView.reload();
		}
	}
	
	@SuppressWarnings("deprecation")
	void syncCookies(String url){
		// Cookies are written only when logged in; otherwise the store is left as it is.
		if(mUserUtility.isLogin()){
			CookieManager cookieManager = CookieManager.getInstance();
			// Writes name=value as one cookie for the given URL, plus a device_type cookie, then
			// flushes through the legacy sync manager.
			cookieManager.setCookie(url, mCookieStoreManager.getCookieName()+"="+mCookieStoreManager.getCookieValue());
			cookieManager.setCookie(url, "device_type=android");
			CookieSyncManager.createInstance(activity).sync();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_nav_left:
			// Back only moves when the last finished page was not the start page, matching when
			// the left button is shown.
			if (isCanGoBack) {
				mWebView.goBack();
			}
			break;
		case R.id.ll_nav_right:
			mWebView.reload();
			break;
		}
	}

	@JavascriptInterface
	public void go2FoodLibrary() {
		FoodCategoryLibraryActivity_.intent(activity).isPreview(true).start();
	}

	@JavascriptInterface
	public void setNavTitle(String title) {
		// JavaScript bridge calls arrive on a non-UI thread, so the title change is handed to the
		// UI-thread method.
		setNavTitleUIThread(title);
	}
	
	@UiThread
	void setNavTitleUIThread(String title) {
		mActionBar.setNavTitle(title);
	}

	@JavascriptInterface
	public void loginByNative() {
		LoginActivity_.intent(activity).start();
	}

	@JavascriptInterface
	public void go2DoctorList() {
		DoctorType doctorType = new DoctorType();
		// The team list is opened with doctor type 2; the DoctorType object only carries that
		// value into the intent.
		doctorType.doctorType = 2;
		DoctorTeamListActivity_.intent(activity).mType(doctorType.doctorType).start();
	}

	/**
	 * These hold the upload target and the JavaScript function name saved by go2PhotoTool and read
	 * after the photo returns. A later call overwrites both.
	 */
	String mUploadUrl;
	String mCallback;

	@JavascriptInterface
	public void go2PhotoTool(String uploadUrl, String callback) {
		// Rejects a null or foreign-host upload URL before storing anything, so uploads only go to
		// the page's own host.
		if (uploadUrl == null || !isAppHost(uploadUrl)) {
			return;
		}
		mUploadUrl = uploadUrl;
		mCallback = callback;
		PhotoToolActivity.go2PhotoToolActivity(fragment, false);
	}

	@JavascriptInterface
	@UiThread
	public void share(String url, String description, String title,
			String imgUrl) {
		AlnedexCustomShareBoard shareBoard = new AlnedexCustomShareBoard(
				activity, mApplication.getShareConfig());
		ShareData shareData = new ShareData(description, title, imgUrl, url);
		shareBoard.setShareContent(shareData);
		shareBoard.showAtLocation(
				activity.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mWebView.destroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any non-null result is treated as a photo pick regardless of requestCode or resultCode,
		// and the file path comes from the identity_filepath extra.
		if (!CommonUtility.Utility.isNull(data)) {
			String picPath = data
					.getStringExtra("identity_filepath");
			uploadPic(picPath);
			// uploadPic runs in the background and returns at once, so the loading view appears
			// while the upload is under way.
			LoadingView.show(activity);
		}
	}

	@Background
	void uploadPic(String picPath) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("picture", new File(picPath));
		BasicClientCookie cookie = new BasicClientCookie(mCookieStoreManager.getCookieName(),
				mCookieStoreManager.getCookieValue());
		// The cookie is scoped to a fixed domain with a user_type attribute, independent of the
		// upload URL's host.
		cookie.setDomain("www.app-host.example");
		cookie.setAttribute("user_type", "patient");
		String json = null;
		if(!CommonUtility.Utility.isNull(cookie)){
			json = mNetManager.sendRequestFromHttpClient(activity, mUploadUrl, params, cookie);
		}
		// uploadFinish is called even when json is null, so the loading view is always hidden.
		uploadFinish(json);
	}

	@UiThread
	void uploadFinish(String json) {
		if(!CommonUtility.Utility.isNull(json)){
			try {
				// The response is URL-encoded before going inside single quotes, so quotes or line
				// breaks cannot end the JavaScript string, and the page must decode it. E.g.
				// callback onUp and {"a":1} give javascript:onUp('%7B%22a%22%3A1%7D').
				mWebView.loadUrl("javascript:" + mCallback + "('"
						+ URLEncoder.encode(json) + "')");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// A null response, from a failed request, shows a failure toast instead of calling the
			// page.
			CommonUtility.UIUtility.toast(activity, "图片上传失败");
		}

		LoadingView.hide(activity);
	}
}
