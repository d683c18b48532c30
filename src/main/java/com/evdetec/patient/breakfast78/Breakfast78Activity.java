/*
 * Shows the breakfast web page in an X5 WebView and links it to native screens. The start URL
 * comes from the application; the login cookie and a device type cookie are copied into the
 * WebView cookie store before pages on the start host load, while links to other hosts go to the
 * browser. Page script reaches native code through the Breakfast78 bridge to open screens, set the
 * title, share, or take a photo. A photo is then uploaded in the background with the session
 * cookie, and the server reply is handed to a script callback that the page named earlier.
 */
package com.evdetec.patient.breakfast78;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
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
import com.alnedex.pd.utility.IntentUtility;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.impl.cookie.BasicClientCookie;

@SuppressLint("JavascriptInterface")
@EActivity(R.layout.fragment_breakfast78)
public class Breakfast78Activity extends WBaseActivity {
	@ViewById(R.id.webView)
	WebView   mWebView;
	/**
	 * Start page, loaded again after logout; its host also decides which links stay in this view
	 * and receive cookies.
	 */
	private String mUrl;
	@Bean
	CookieStoreManager mCookieStoreManager;
    @ViewById(R.id.load_progressbar)
	ProgressBar mProgressBar;
    private String mCurrentUrl;		//默认打开的页面
    /**
     * Recomputed after every page load; the left nav button uses it to choose between going back
     * in the web history and closing the activity.
     */
    private boolean isCanGoBack;
	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@AfterViews
	public void initDate() {
		this.mUrl = mApplication.getBreakfastRequestPath();
		this.mCurrentUrl = mApplication.getBreakfastRequestPath(); 
		initActionBar(); 
		mActionBar.setNavTitle("早餐7.8");
		mActionBar.setTextNavRight("刷新");
		syncCookies(mCurrentUrl);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAllowContentAccess(true);
		mWebView.loadUrl(mCurrentUrl);
		
		mWebView.addJavascriptInterface(this,"Breakfast78");
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// If url equals mUrl, or ends with "index.php#default", this is a home page: the
				// flag is false and the left button finishes the activity. Any other URL sets it
				// true, so the button goes back in the web history.
				isCanGoBack = !((url.equals(mUrl) || url.endsWith("index.php#default")));
				mProgressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
			
			/**
			 *再次强调 先 加cookie 然后load url 否则该html无法获取这次登录的cookie
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links starting with "jsbridge" are consumed and never loaded. Every other path
				// also returns true because it has already loaded the page itself or sent it
				// elsewhere.
				if (!(url.startsWith("jsbridge"))){
					// The host must match mUrl's host exactly, ignoring case. Subdomains do not
					// count.
					if (isCookieHost(url, Uri.parse(mUrl).getHost())) {
						syncCookies(url);
					} else {
						// A page of another host opens in the browser, away from this view's bridge.
						IntentUtility.openInBrowser(activity, url);
						return true;
					}
					mProgressBar.setVisibility(View.VISIBLE);
					view.loadUrl(url);
				}
		        return true;
			}
		});
	}
	
	@Override
	public void onLoginOrLogout(EventTypeLoginOrLogout event) {
		super.onLoginOrLogout(event);
		// Both branches act on the start page, because mCurrentUrl is only assigned in initDate.
		if (event.getLoginStatus() == 2){//退出登录
			CookieManager.getInstance().removeAllCookie();
			this.mWebView.loadUrl(mUrl);
		}else{
			syncCookies(mCurrentUrl);
			this.mWebView.reload();
		}
	}
	/**
	 * 同步cookie
	 */
	 void syncCookies(String url){
		// When the user is not logged in, nothing is written and cookies already in the store are
		// left as they are.
		if (mUserUtility.isLogin()){
			CookieManager cookieManager = CookieManager.getInstance();
			// For a cookie named "sid" with value "abc" this builds "sid=abc".
			String cookieStr = new StringBuilder(mCookieStoreManager.getCookieName()).append("=").append(mCookieStoreManager.getCookieValue()).toString();
			cookieManager.setCookie(url, cookieStr);
			cookieManager.setCookie(url, "device_type=android");
			// Creating the sync manager and calling sync pushes the new cookies into the WebView's
			// store.
			CookieSyncManager.createInstance(this.activity).sync();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_nav_left:
			if (this.isCanGoBack){
				this.mWebView.goBack();
			}else{
				this.finish();
			}
			break;
		case R.id.ll_nav_right:
			this.mWebView.reload();
			break;

		default:
			break;
		}
	}

	@JavascriptInterface
	public void go2FoodLibrary() {
		FoodCategoryLibraryActivity_.intent(activity).isPreview(true).start();
	}

	@JavascriptInterface
	public void setNavTitle(String title) {
		// Bridge methods are called by the WebView off the UI thread, so the action bar change is
		// passed to a UI thread method.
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
		new DoctorType().doctorType = 2;
		DoctorTeamListActivity_.intent(activity).mType(2).start();
	}

	/**
	 * Filled by go2PhotoTool and read once the photo result arrives. A later go2PhotoTool call
	 * overwrites both values before an earlier upload reads them.
	 */
	String mUploadUrl;
	String mCallback;

	@JavascriptInterface
	@UiThread
	public void go2PhotoTool(String uploadUrl, String callback) {
		this.mUploadUrl = uploadUrl;
		this.mCallback = callback;
		// The chosen file comes back through onActivityResult as the "identity_filepath" extra.
		PhotoToolActivity.go2PhotoToolActivity(activity, false);
	}

	@JavascriptInterface
	@UiThread
	public void share(String url, String title, String summary, String picUrl) {
		AlnedexCustomShareBoard panel = new AlnedexCustomShareBoard(activity, mApplication.getShareConfig());
		ShareData shareData = new ShareData(title, summary, picUrl, url);
		panel.setShareContent(shareData);
		panel.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after the base class has finished its teardown.
		mWebView.destroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no Intent, such as a cancelled pick, starts no upload and shows no loading
		// view.
		if (CommonUtility.Utility.isNull(data)) { return;}
		String filepath = data.getStringExtra("identity_filepath");
		// uploadPic only queues background work and returns at once. The loading view therefore
		// appears while the upload runs, and uploadFinish hides it.
		uploadPic(filepath);
		LoadingView.show(activity);
	}

	@Background
	void uploadPic(String filepath) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		File file = new File(filepath);
		params.put("picture", file);

		BasicClientCookie cookie = new BasicClientCookie(mCookieStoreManager.getCookieName(), mCookieStoreManager.getCookieValue());
		// The cookie carries this fixed domain, so the upload goes out only when mUploadUrl's host
		// is that same domain.
		cookie.setDomain("www.patient-service.example");
		cookie.setAttribute("user_type", "patient");

		String result = null;
		if (!CommonUtility.Utility.isNull(cookie) && isCookieHost(mUploadUrl, cookie.getDomain())) {
			// Any other upload host leaves result null, and uploadFinish shows the failure toast.
			result = mNetManager.sendRequestFromHttpClient(activity, mUploadUrl, params, cookie);
		}
		uploadFinish(result);
	}

	private static boolean isCookieHost(String url, String domain) {
		if (url == null || domain == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(domain);
	}

	@UiThread
	void uploadFinish(String result) {
		if (!CommonUtility.Utility.isNull(result)) { // 若返回为空串则失败
			try {
				// URL-encoding keeps quotes in the reply from ending the script's string literal.
				// For example, {"ok":1} becomes %7B%22ok%22%3A1%7D, and the page's own callback
				// has to decode it.
				this.mWebView.loadUrl("javascript:" + mCallback + "('" + URLEncoder.encode(result) + "')");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			CommonUtility.UIUtility.toast(activity, "图片上传失败");
		}
		// Reached on both success and failure, so the loading view is always closed.
		LoadingView.hide(activity);
	}
}
