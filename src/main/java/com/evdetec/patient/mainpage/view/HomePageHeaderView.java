/*
 * Header block of the home page. It shows the avatar, greeting and days of use, a daily sign-in
 * button, the banner carousel and the embedded recommendation view, and it sends taps to feature
 * screens while reporting each one. afterView caches the application, registers three ids for
 * login filtering, sets this view as the banner click callback, then fills in the user info and
 * sign-in state. Banner and recommendation data are loaded through refreshHeaderViewAllData rather
 * than in afterView.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.infocenter.activity.InfoCenterActivity_;
import com.evdetec.patient.knowledge.activity.KnowledgeBookActivity_;
import com.evdetec.patient.mainpage.activity.IntegralTaskActivity_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.banner.BannerView;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.entity.Banner;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.py.record.food.activity.FoodCategoryLibraryActivity_;
import com.alnedex.py.view.DonutsHeaderView;
import com.alnedex.py.web.WebOperateActivity_;
import com.alnedex.report.ActionInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_home_page_header)
public class HomePageHeaderView extends LinearLayout implements View.OnClickListener, BannerView.IBannerClickCallback{

	/**
	 * Fully qualified because the simple name BannerView is imported from another package, for the
	 * click-callback interface this class implements.
	 */
	@ViewById
	com.alnedex.pd.view.BannerView mBannerView;
	@ViewById
	ImageLoaderView mImageLoaderAvatar;
	@ViewById
	TextView mTextUsername;
	@ViewById
	TextView mTextUseTime;
	@ViewById
	HomeEditorRecommendView mHomeEditorRecommendView;
	@ViewById
	TextView mBtnSignIn;
	@Bean
	UserUtility mUserUtility;
	
	WApplication mApplication;
	Patient mPatient;
	public HomePageHeaderView(Context context) {
		super(context);
	}

	public HomePageHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@AfterViews
	public void afterView() {
		mApplication = (WApplication) getContext().getApplicationContext();
		// These ids are registered with the application; onClick asks doFilterLogin about the
		// tapped id before doing anything.
		mApplication.putFilterKey(getContext(), R.id.mBtnSignIn);
		mApplication.putFilterKey(getContext(), R.id.mLayoutWeiTangService);
		mApplication.putFilterKey(getContext(), R.id.mInfoCenterView);
			
		// Set whether or not the user is logged in, because getIsSignIn reads its user id right
		// after.
		mPatient = mUserUtility.getUserEntity();
		mBannerView.setBannerClickCallback (this);
		initUserInfo();
		getIsSignIn();
	}
	
	public void getIsSignIn() {
		// The last sign-in time is kept in shared preferences, keyed by the user id string, with 0
		// when there is no entry. A time from today gives the grey, already-signed look; anything
		// else gives the active look.
		long signTime = CommonUtility.SharedPreferencesUtility.getLong(getContext(),  mPatient.getUserIdStr(), 0L);
		boolean isToday = CommonUtility.CalendarUtility.isToday(signTime);
		if (isToday) {
			mBtnSignIn.setText("已签到");
			mBtnSignIn.setTextColor(getResources().getColor(R.color.c_ccc));
			mBtnSignIn.setBackgroundResource(R.drawable.bg_home_page_sign_in_already);
		} else {
			mBtnSignIn.setText("签到");
			mBtnSignIn.setTextColor(getResources().getColor(R.color.white));
			mBtnSignIn.setBackgroundResource(R.drawable.bg_home_page_sign_in);
		}
	}
	
	public void refreshBannerAndRecommendView() {
		if ( mBannerView != null ) {
			// Banner type 21 is set before every freshBanner call so the carousel loads that
			// category.
			mBannerView.setBannerType (21);
			mBannerView.freshBanner();
		}
		// Both refreshes are skipped if the matching view was not found in the layout.
		if (mHomeEditorRecommendView != null) {
			mHomeEditorRecommendView.getData();
		}
	}
	
	public void refreshHeaderViewAllData() {
		refreshBannerAndRecommendView();
	}
	
	public void initUserInfo() {
		if (mUserUtility.isLogin()) {
			mPatient = mUserUtility.getUserEntity();
			mImageLoaderAvatar.loadImage(mPatient.avatar);
			mTextUsername.setText(CommonUtility.formatString("Hi，", mPatient.name));
			// A createTime of 0 is shown as day 1 instead of being passed to getDay.
			if (mPatient.createTime == 0) {
				mTextUseTime.setText(CommonUtility.formatString("这是你在微糖的第1天"));
			} else {
				mTextUseTime.setText(CommonUtility.formatString("这是你在微糖的第",CommonUtility.CalendarUtility.getDay(mPatient.createTime),"天"));
			} 
		} else {
			// Logged-out users get the local default avatar and placeholder text instead of
			// patient fields.
			mImageLoaderAvatar.loadLocalDrawable(R.drawable.icon_default_avatar);
			mTextUsername.setText("Hi，路过的游客");
			mTextUseTime.setText("首先，你得登录微糖");
		}
	}

	@Click({R.id.mLayoutHealthSelfCheck, R.id.mLayoutFoodLibrary, R.id.mLayoutKnowledge, R.id.mBtnSignIn,
				R.id.mLayoutWeiTangService, R.id.mInfoCenterView})
	@Override
	public void onClick(View v) {
		// When doFilterLogin returns true the tap is dropped, so none of the screens below opens.
		if (!mApplication.doFilterLogin(getContext(), v.getId())) {
			switch (v.getId()) {
				case R.id.mLayoutHealthSelfCheck:
					WebViewHelpActivity.go2Page(getContext(), "健康自测", "http://www.app-help.example/m/help/redirect.php?code=test_assessment");
					WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10001", "1001", 349));
					break;
				case R.id.mLayoutFoodLibrary:
					FoodCategoryLibraryActivity_.intent(getContext())
							.isPreview(true).start();
					WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10001", "1001", 350));
					break;
				case R.id.mLayoutKnowledge:
					WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10001", "1001", 146));
					KnowledgeBookActivity_.intent(getContext()).start();
					break;
				case R.id.mBtnSignIn:
					WApplication.mReport.saveOnClick(getContext(),
							new ActionInfo("10001", "1001", 114));
					IntegralTaskActivity_.intent(getContext()).mTitle("签到赚积分").mUrl("http://www.app-help.example/m/help/redirect.php?code=pointExchange").start();
					break;
				case R.id.mLayoutWeiTangService:
					WebOperateActivity_
							.intent(getContext())
							.mTitle("微糖服务")
							.mUrl("http://www.app-help.example/m/help/service_intro.php?id=home")
							.start();
					WApplication.mReport.saveOnClick(getContext(),
							new ActionInfo("10001", "1001", 204));
					break;
				case R.id.mInfoCenterView :
					InfoCenterActivity_.intent(getContext()).start();
					WApplication.mReport.saveOnClick(getContext(),
							new ActionInfo("10001", "1001", 124));
					break;
				default:
					break;
			}
		}

	}
	
	@Override
	public void getCallback(Object object) {
		// The carousel hands back the tapped item as an Object, which is cast to Banner. It is
		// opened the same way as a recommendation card, but reported under code 107 instead of
		// 108.
		Banner banner = (Banner) object;
		DonutsHeaderView.bannerClick (getContext(), banner);
		WApplication.mReport.saveOnClick(getContext(),
			new ActionInfo(
					"10001",
					"1002",
					107,
					CommonUtility.formatString(banner.getId()),
					banner.getTheme()
					)
		);
		
	}
}
