/*
 * Shows one paid service: a web page describing it, a price with a struck-through comparison
 * price, a buy button and a share action. A ServiceDetails extra fills price and page directly,
 * while a title plus service type instead fires a price request that onSuccess answers.
 * mCurrentUrl is shared state: it is the page loaded, the base for the same-host navigation check,
 * and the link that is shared. Buying opens chat for an already obtained service and otherwise
 * routes by mServiceType to order confirmation.
 */
package com.evdetec.patient.doctor.activity;

import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.chat.activity.ChatActivity_;
import com.evdetec.patient.doctor.share.NativeShareType;
import com.evdetec.patient.order.activity.SureOrderActivity_;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.chat.entity.ServiceDetails;
import com.alnedex.pd.doctor.BaseDoctorHomeActivity_;
import com.alnedex.pd.entity.Doctor;
import com.alnedex.pd.view.X5WebView;
import com.alnedex.report.ActionInfo;
import com.alnedex.share.callback.ShareCallBack;
import com.alnedex.share.widget.AlnedexCustomShareBoard;
import com.alnedex.pd.utility.IntentUtility;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_service_details)
public class ServiceDetailActivity extends WBaseActivity implements ShareCallBack {

	@ViewById(R.id.webView)
	X5WebView mWebView;
	@ViewById(R.id.text_service_price)
	TextView mTextServicePrice;
	@ViewById(R.id.text_yuan)
	TextView mTextYuan;
	@ViewById(R.id.effectBtn_buy)
	EffectColorButton mEffectBtnBuy;

	@Extra
	Doctor mDoctor;
	@Extra
	ServiceDetails mServiceData;
	@Extra
	String mTitle;
	/**
	 * Service type used when no ServiceDetails extra is given; a ServiceDetails extra overrides it
	 * in initViews. The number picks the price request, report label, order route and share text.
	 */
	@Extra
	int mServiceType = 25;
	/**
	 * Raw totalAmount from the type 26 price response, kept undivided; only onSuccess sets it.
	 */
	double dueAmount;//服务价格


	/**
	 * Page currently described: loaded into the web view, compared by host in
	 * shouldOverrideUrlLoading and passed as the shared link.
	 */
	private String mCurrentUrl;

	@AfterViews
	void initViews() {
		initActionBar();
		mActionBar.setImageNavRightResource(R.drawable.icon_webview_share);
		// Pages in the web view can call the application's JavaScript object under the name
		// alnedex.
		mWebView.addJavascriptInterface(mApplication.getJavaScriptObject(activity, null), "alnedex");
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// URLs beginning with jsbridge fall through to return true, so the web view never
				// loads them.
				if (!url.startsWith("jsbridge")) {
					String host = Uri.parse(mCurrentUrl).getHost();
					if (host == null || !host.equalsIgnoreCase(Uri.parse(url).getHost())) {
						// A page of another host opens in the browser, away from this view's bridge.
						IntentUtility.openInBrowser(activity, url);
						return true;
					}
					// Same-host pages get the device_type cookie before they load in this view.
					setDevicesType(url);
					webView.loadUrl(url);
				}
				return true;
			}
		});

		mTextYuan.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);


		// A title marks entry without service data, so the price is fetched. Type 26 uses a fixed
		// intro page and the goods price endpoint (tag request_2). Any other type puts the type in
		// the path, e.g. 25 gives /weitang/services/public/price/25 (tag request_1).
		if (!TextUtils.isEmpty(mTitle)) {
			mActionBar.setNavTitle(mTitle);
			HashMap<String, Object> params = NetUtility.getJSONGetMap();
			if (mServiceType == 26) {
				mCurrentUrl = "http://www.health-service.example/m/help/service_intro.php?id=25-1";
				mRequestInterceptor.request(activity, "/weitang/shop/goods/xxbx/price", params, this, R.id.request_2);
			} else {
				NetUtility.addReportUrl(params, "/services/public/price/{serviceType}");
				mRequestInterceptor.request(activity, String.format("/weitang/services/public/price/%s", Integer.valueOf(mServiceType)), params, this, R.id.request_1);
			}

		}
		// Service data, when present, wins and replaces title, type and URL, so later clicks route
		// by its serviceType. Any price request above was already sent with the extra's type.
		if (!CommonUtility.Utility.isNull(mServiceData)) {
			mActionBar.setNavTitle(mServiceData.serviceName);
			initData(mServiceData);
			mServiceType = mServiceData.serviceType;
			mCurrentUrl = mServiceData.descriptionUrl;
			mTitle = mServiceData.serviceName;
		}
		if (!CommonUtility.Utility.isNull(mCurrentUrl))
			mWebView.loadUrl(mCurrentUrl);

		// Registers the buy button id so doFilterLogin in onClick can intercept its clicks.
		mApplication.putFilterKey(this, R.id.effectBtn_buy);

		if (!CommonUtility.Utility.isNull(mServiceData)) {
			if (isExchange(mServiceData)) {
				mEffectBtnBuy.setText("已获取");
			} else {
				mEffectBtnBuy.setText("立即购买");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen view with the title and the doctor's user id, or an empty string when
		// there is no doctor.
		WApplication.mReport.saveOnClick(activity, new ActionInfo("10010", "1000", 88, mTitle, !CommonUtility.Utility.isNull(mDoctor) ? CommonUtility.formatString(Long.valueOf(mDoctor.getUserId())) : ""));
	}

	/**
	 * 设置cookie device_type=android
	 *
	 * @param url
	 */
	@SuppressWarnings("deprecation")
	private void setDevicesType(String url) {
		CookieManager.getInstance().setCookie(url, "device_type=android");
		// Syncs the cookie store so the cookie is in place before webView.loadUrl runs.
		CookieSyncManager.createInstance(activity).sync();
	}

	/**
	 * 初始化数据
	 *
	 * @param service
	 */
	private void initData(ServiceDetails service) {
		// Current price with two decimals. The comparison price below is 1.5 times it, e.g. 20.00
		// shows a struck-through 30.00.
		mTextServicePrice.setText(Html.fromHtml(CommonUtility.formatString("<small>¥</small>", String.format("%.2f", service.getDueAmountYuanFloat()))));
		mTextYuan.setText(Html.fromHtml(CommonUtility.formatString("<small>¥", String.format("%.2f", service.getDueAmountYuanFloat() * 1.5, 2), "</small>")));
		mWebView.loadUrl(mServiceData.descriptionUrl);
	}

	@Override
	public void onSuccess(EventTypeRequest event) {
		super.onSuccess(event);
		switch (event.getTag()) {
			// 根据serviceType获取服务价格
			case R.id.request_1:
				String price;
				// The response supplies both the description page and a ready-made price text,
				// shown with a trailing 起 marker; no arithmetic is done here.
				mCurrentUrl = event.getData().optJSONObject("domain").optString("descriptionUrl");
				mWebView.loadUrl(mCurrentUrl);
				price = event.getData().optJSONObject("extendedProperties").optString("description");
				mTextServicePrice.setText(Html.fromHtml(CommonUtility.formatString("<small>¥</small>", price, "<small>起</small>")));
				break;
			// 根据serviceType获取服务价格
			case R.id.request_2:
				JSONObject object = event.getData();
				// Both amounts arrive in hundredths and are shown divided by 100, e.g. a
				// totalAmount of 1990 displays as ¥19.90.
				dueAmount = object.optJSONObject("domain").optDouble("totalAmount");
				double marketPrice = object.optJSONObject("domain").optDouble("marketPrice")/100;
				mTextYuan.setText(Html.fromHtml(CommonUtility.formatString("<small>¥", String.format("%.2f", marketPrice),"</small>")));
				mTextServicePrice.setText(Html.fromHtml(CommonUtility.formatString("<small>¥</small>", String.format("%.2f", dueAmount/100))));
				break;
		}
	}

	@Click(R.id.effectBtn_buy)
	@Override
	public void onClick(View v) {
		// When doFilterLogin returns true for this view id, the click is consumed before any
		// handling.
		if (mApplication.doFilterLogin(this, v.getId()))
			return;
		super.onClick(v);
		switch (v.getId()) {
			//立即购买
			case R.id.effectBtn_buy:
				ActionInfo mActionInfo = new ActionInfo("10010", "1001", 65);
				// param2 records the entry path: 2 with service data, 1 without. An obtained
				// service goes straight to chat and skips both the type switch and the click
				// report.
				if (!CommonUtility.Utility.isNull(mServiceData)) {
					mActionInfo.param2 = "2";
					if (isExchange(mServiceData)) {
						goToChatActivity();
						break;
					}
				} else {
					mActionInfo.param2 = "1";
				}
				// Types 22, 24, 25, 27 and 28 open the order screen. Type 23 only sets its report
				// label, and other types such as 26 just report.
				switch (mServiceType) {
					case 22:
						mActionInfo.param1 = "single";
						goToSureOrder();
						break;
					case 23:
						mActionInfo.param1 = "phone";
						break;
					case 24:
						mActionInfo.param1 = "vip";
						goToSureOrder();
						break;
					case 25:
						mActionInfo.param1 = "sugar";
						goToSureOrder();
						break;
					case 27:
						mActionInfo.param1 = "how_eat";
						goToSureOrder();
						break;
					case 28:
						mActionInfo.param1 = "nutrition_guidance";
						goToSureOrder();
						break;
				}
				WApplication.mReport.saveOnClick(activity, mActionInfo);
				break;
			// 分享
			case R.id.ll_nav_right:
				// Each known type maps to fixed share texts and a logo; the shared link is the
				// current page.
				NativeShareType nativeShareType = null;
				switch (mServiceType) {
					case 22:
						nativeShareType = NativeShareType.TWZXYS;
						break;
					case 24:
						nativeShareType = NativeShareType.SRGJ;
						break;
					case 25:
						nativeShareType = NativeShareType.XTBXK;
						break;
					case 26:
						nativeShareType = NativeShareType.XXBX;
						break;
					case 27:
						nativeShareType = NativeShareType.SSYYS;
						break;
					case 28:
						nativeShareType = NativeShareType.TWZXYYS;
						break;
				}

				// A service type without share text (23, the phone service) has nothing to share.
				if (nativeShareType != null)
					AlnedexCustomShareBoard.showWebShareBoard(activity, this, nativeShareType.getTitle(), nativeShareType.getSummary(), nativeShareType.getShareLogoId(), mCurrentUrl);
				break;
		}
	}

	private boolean isExchange(ServiceDetails serviceDetails) {
		return serviceDetails.isExchange;
	}

	/**
	 * 进入到对话页面
	 */
	private void goToChatActivity() {
		// Closes this screen and the doctor home screen before chat opens.
		finish();
		mApplication.finishActivity(BaseDoctorHomeActivity_.class);
		// Without a doctor extra, the service's own doctor is the one to chat with.
		long doctorId = mDoctor != null ? mDoctor.getUserId() : mServiceData.doctorUserId;
		String doctorName = mDoctor != null ? mDoctor.name : mServiceData.doctorName;
		ChatActivity_.intent(activity).mChatThreadEntity(ChatThreadEntity.getChatThreadEntity(activity, doctorId, doctorName)).start();
	}

	/**
	 * 进入确认订单页面
	 */
	private void goToSureOrder() {
		// With service data, the order opens only when a doctor extra exists and its isFull is
		// false, and a full doctor gets a toast. Without service data the order opens by type
		// alone.
		if (!CommonUtility.Utility.isNull(mServiceData)) {
			if (mDoctor != null) {
				if (!mDoctor.isFull)
					SureOrderActivity_.intent(activity).mServiceType(mServiceType).mExtraDoctor(mDoctor).start();
				else
					CommonUtility.UIUtility.toast(activity,"该医生服务人数已到达上限，请稍后购买！");
			}
		} else
			SureOrderActivity_.intent(activity).mServiceType(mServiceType).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the web view and drops the reference so it is not touched after the activity
		// ends.
		if (!CommonUtility.Utility.isNull(mWebView)) {
			mWebView.destroy();
			mWebView = null;
		}
	}

	/**
	 * Share outcomes are not handled; these empty methods only satisfy ShareCallBack.
	 */
	@Override
	public void onStart(SHARE_MEDIA share_media) {

	}

	@Override
	public void onResult(SHARE_MEDIA share_media) {

	}

	@Override
	public void onError(SHARE_MEDIA share_media, Throwable throwable) {

	}

	@Override
	public void onCancel(SHARE_MEDIA share_media) {

	}

	@Override
	public void getShareTag(String s) {

	}
}
