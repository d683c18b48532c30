/*
 * Shows two fixed device tiles plus a list of device rows built from server banners. afterViews
 * sizes the tiles and sends the banner request (request_1). On its reply, onSuccess stores
 * mBanners and draws the rows; if the list is not empty it also asks for the bind status
 * (request_2), which may set isBinding and mGoodsId and then redraws the rows.
 * EventThreeGlucoseStatus events also set isBinding and redraw. isBinding and mBanners are shared
 * by all these paths, and every redraw rebuilds the row list from scratch.
 */
package com.alnedex.py.record.bloodsugar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.entity.Banner;
import com.alnedex.pd.fragment.PDBaseFragment;
import com.alnedex.pd.utility.IntentUtility;
import com.alnedex.pd.utility.WebUtility;
import com.alnedex.pd.view.BannerView;
import com.alnedex.py.R;
import com.alnedex.py.application.PYApplication;
import com.alnedex.py.bluetooth.activity.BluetoothDeviceActivity_;
import com.alnedex.py.bluetooth.activity.ConfidantBoxActivity_;
import com.alnedex.py.bluetooth.entity.ThreeGlucoseMeter;
import com.alnedex.py.bluetooth.event.EventThreeGlucoseStatus;
import com.alnedex.report.ActionInfo;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class SmartMeteringFragment extends PDBaseFragment {
	@ViewById
	public ImageLoaderView mImageLoaderYuYueMeter;
	@ViewById
	public ImageLoaderView mImageLoaderConfidantBox;
	@ViewById
	public TextView mTextYuYue;
	@ViewById
	public TextView mTextMiYou;
	@ViewById
	public LinearLayout mLayoutOtherDevice;
	/**
	 * Decides which icon appears on the matching row. It starts false and changes only through
	 * request_2 or an event.
	 */
	public boolean isBinding = false;
	/**
	 * Single shared report object: onClick sets action_code for the clicked tile before reporting
	 * it.
	 */
	ActionInfo mActionInfo = new ActionInfo("10005", "1001");
	/**
	 * Latest banner list; null until request_1 succeeds.
	 */
	public List<Banner> mBanners;
	/**
	 * Filled from request_2 only when extendedProperties is present; otherwise it stays 0 or keeps
	 * its earlier value.
	 */
	public int mGoodsId;
	public ThreeGlucoseMeter mThreeGlucoseMeter;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_smart_metering,null);
	}
	
	@AfterViews
	public void afterViews(){
		mImageLoaderYuYueMeter.setOnClickListener(this);
		mImageLoaderConfidantBox.setOnClickListener(this);
		// Each tile is a square one third of the screen width less 20dp. Example: a 1080 px screen
		// at 3x density gives (1080 - 60) / 3 = 340 px.
		int imageWidth = (CommonUtility.UIUtility.getScreenWidth(activity) - getResources().getDimensionPixelSize(R.dimen.size_dp_20)) / 3;
		mImageLoaderYuYueMeter.setPadding(0, getResources().getDimensionPixelSize(R.dimen.size_dp_10), 0, getResources().getDimensionPixelSize(R.dimen.size_dp_10));
		mImageLoaderConfidantBox.setPadding(0, getResources().getDimensionPixelSize(R.dimen.size_dp_10), 0, getResources().getDimensionPixelSize(R.dimen.size_dp_10));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
		layoutParams.setMargins(0, 0, 0, 0);
		mImageLoaderYuYueMeter.setLayoutParams(layoutParams);
		// A fresh params object, so the second tile's 5dp left margin does not change the first
		// tile.
		layoutParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
		layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.size_dp_5), 0, 0, 0);
		mImageLoaderConfidantBox.setLayoutParams(layoutParams);
		// Registers both tile ids with the application; onClick asks doFilterLogin about the
		// clicked id and stops if it returns true.
		mApplication.putFilterKey(this, R.id.mImageLoaderYuYueMeter);
		mApplication.putFilterKey(this, R.id.mImageLoaderConfidantBox);
		mImageLoaderConfidantBox.setVisibility(View.VISIBLE);
        mImageLoaderYuYueMeter.setVisibility(View.VISIBLE);
		mTextMiYou.setVisibility(View.VISIBLE);
		mTextYuYue.setText("鱼跃血糖仪");
		// Cached GET with tags 15 and role 2; the request_1 tag lets onSuccess tell this reply
		// apart from the bind-status one.
		Params params = NetUtility.getJSONCacheGetMap(activity);
		params.put("tags", 15);
		params.put("role", 2);
		mRequestInterceptor.request(activity, "/weitang/banners/users", params, this, R.id.request_1);
	}
	
	@Override
	public void onSuccess(EventTypeRequest eventActionResult) {
		super.onSuccess(eventActionResult);
		int id = eventActionResult.getTag();
		if (id == R.id.request_1){
			// Banners are read from extendedProperties under the key BannerView.formatTag(15),
			// which matches the tag sent in the request.
			mBanners = CommonUtility.JSONObjectUtility.convertJSONArray2Array(eventActionResult.getData().optJSONObject("extendedProperties").optJSONArray(BannerView.formatTag(15)),Banner.class);
            // Bind status is fetched only when there is at least one banner. The rows are drawn
            // now with the current isBinding and drawn again when the status arrives.
            if (!mBanners.isEmpty()) {
                mRequestInterceptor.request(activity, "/weitang/snow_meter/patients/fetch_bind_status", NetUtility.getJSONGetMap(), this, R.id.request_2);
            }
            addDeviceView(mBanners);
		}else if(id == R.id.request_2){
			// extendedProperties is optional here; if it is absent, mGoodsId is not touched.
			if (eventActionResult.getData().optJSONObject("extendedProperties") != null) {
				mGoodsId = eventActionResult.getData().optJSONObject("extendedProperties").optInt("snowGoodsId");
			}
			try {
				mThreeGlucoseMeter = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(eventActionResult.getData().optJSONObject("domain"), ThreeGlucoseMeter.class);
				// Counts as bound only if the object exists, has a serial number and inUsed equals
				// 1. Otherwise isBinding keeps its previous value and is not reset to false.
				if (!CommonUtility.Utility.isNull(mThreeGlucoseMeter) && !CommonUtility.Utility.isNull(mThreeGlucoseMeter.getSn()) && mThreeGlucoseMeter.getInUsed() == 1) {
					isBinding = true;
				}
			} catch (Exception e) {
				// A failed conversion forces the unbound state.
				isBinding = false;
			}
			addDeviceView(mBanners);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// When the filter returns true the click stops here, so nothing is reported.
		if (mApplication.doFilterLogin(activity, id)) {
			return;
		}
		if (id == R.id.mImageLoaderConfidantBox) {
			// The action code is only set here; the report is sent at the end of the method.
			mActionInfo.action_code = 130;
			ConfidantBoxActivity_.intent(activity).start();
		} else if (R.id.mImageLoaderYuYueMeter == id) {
			mActionInfo.action_code = 129;
			// Devices without Bluetooth LE get a tip and an early return, so the measuring screen
			// is not opened and nothing is reported.
			if (!activity.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
				CommonUtility.DialogUtility.tip(activity, "哎呀，您的手机用不了智能测量~手机系统版本4.3以上，且支持蓝牙4.0。");
				return;
			}
			BluetoothDeviceActivity_.intent(activity).start();
			// The preference flag is cleared only after the measuring screen has been started.
			CommonUtility.SharedPreferencesUtility.put(activity, "PREFKEY_MEASURE_NEW", false);
		}
		// Clicks on other ids also reach this line and report with whichever action code was set
		// last.
		PYApplication.mReport.saveOnClick(activity, mActionInfo);
	}
	private void addDeviceView(List<Banner> banners) {
		// Removes old rows first, because this runs again after each bind-status update.
		mLayoutOtherDevice.removeAllViews();
		for (int i=0;i<banners.size();i++) {
			View itemView;
			itemView = CommonUtility.UIUtility.inflate(activity, R.layout.item_smart_metering);
			final Banner banner = banners.get(i);
			ImageLoaderView mImageDevice = ((ImageLoaderView) itemView.findViewById(R.id.image_device));
			TextView mTextDeviceName = (TextView) itemView.findViewById(R.id.text_device_name);
			TextView mTextDeviceDescribe = (TextView) itemView.findViewById(R.id.text_device_describe);
			ImageLoaderView mBindingLoaderView = (ImageLoaderView) itemView.findViewById(R.id.image_binding);
			View mLineView = itemView.findViewById(R.id.view_line);
			mImageDevice.loadImage(banner.getIcon());
			mTextDeviceName.setText(banner.getTheme());
			mTextDeviceDescribe.setText(banner.getDescription());
			// Only the row whose URL equals one fixed device URL shows a bind icon, and isBinding
			// picks which icon; every other row hides it.
			if (!CommonUtility.Utility.isNull(banner.getUrl()) && banner.getUrl().equals("alnedex://smartdevicemeasure/2")) {
				mBindingLoaderView.setVisibility(View.VISIBLE);
				if (isBinding) {
					mBindingLoaderView.loadLocalDrawable(R.drawable.icon_binding);
				}else {
					mBindingLoaderView.loadLocalDrawable(R.drawable.icon_unbinding);
				}
			}else {
				mBindingLoaderView.setVisibility(View.GONE);
			}
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows respond only to banners tagged 15. A knowledge article id takes
					// priority. Otherwise a URL that passes checkUrl opens in the web page, and
					// any other URL goes to go2SpecActivity.
					if (banner.getTag() == 15) {
						PDApplication.mReport.saveOnClick(activity, new ActionInfo("10005",
                                "1001", 17, CommonUtility.formatString(banner.getId())));
						if (!CommonUtility.Utility.isNull(banner.getKnowledgeId())) {
							IntentUtility.go2ArticleDetail(activity, banner.getKnowledgeId());
						}else if(!CommonUtility.Utility.isNull(banner.getUrl())){
							if (CommonUtility.Utility.checkUrl(banner.getUrl())) {
								WebViewHelpActivity.go2Page(activity, banner.getTheme(), banner.getUrl());
							}else{
								if (WebUtility.go2SpecActivity(activity, banner.getUrl())) {
								}
							}
						}
					}
				}
			});
			mLayoutOtherDevice.addView(itemView);
		}
	}
	/**
	 * 绑定状态更新
	 */
	public void onEvent(EventThreeGlucoseStatus event){
		// The event's value replaces isBinding. Rows are redrawn only once banners have loaded;
		// before that, the new value shows on the first draw.
		isBinding = event.isBind;
		if (mBanners != null) {
			addDeviceView(mBanners);
		}
	}
}
