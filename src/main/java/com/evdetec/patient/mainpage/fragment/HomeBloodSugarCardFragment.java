/*
 * Shows the patient's weekly blood sugar standard-rate card on the home page. Once the views are
 * bound, it styles the page indicator and requests the patient's sugar data. The response's
 * SG_DATA and FINGER_DATA objects become BloodSugarStandardRateData. When either has a
 * current-week rate, one trend page per such source goes into the ViewPager, and a parallel data
 * list lets each page's rate set the suggestion label and icon. Otherwise a background check of
 * stored records picks the empty-state text, and taps open the record or comparative analysis
 * screens.
 */
package com.evdetec.patient.mainpage.fragment;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.mainpage.bean.BloodSugarStandardRateData;
import com.evdetec.patient.mainpage.view.HomeBloodSugarTrendView_;
import com.alnedex.common.adapter.ViewPagerAdapter;
import com.alnedex.common.net.ApiProcess_;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.viewpager.CirclePageIndicator;
import com.alnedex.pd.api.ISGSugarRecord;
import com.alnedex.pd.db.entity.Rcd;
import com.alnedex.pd.db.entity.SGSugarRecord;
import com.alnedex.pd.fragment.PDBaseFragment;
import com.alnedex.py.analysis.activity.ComparativeAnalysisActivity_;
import com.alnedex.py.record.bloodsugar.activity.RcdBloodSugarActivity_;
import com.alnedex.report.ActionInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 血糖达标率卡片
 */
@EFragment(R.layout.fragment_home_blood_sugar_card)
public class HomeBloodSugarCardFragment extends PDBaseFragment {

	@ViewById
	View mLayoutNoData;

	@ViewById
	View mLayoutStandardRate;

	@ViewById
	TextView mTextSuggest;

	@ViewById
	TextView mTextLabelWelcome;

	@ViewById
	ViewPager mViewPager;

	@ViewById
	CirclePageIndicator mPageIndicator;
	
	@ViewById
	View mViewMask;
	
	/**
	 * Index of the page shown, kept in step with the data list so that the suggestion label
	 * belongs to that page.
	 */
	private int mCurrentPosition = 0;

	/**
	 * Both are replaced from the SG_DATA and FINGER_DATA objects of each successful response.
	 */
	BloodSugarStandardRateData mSgBloodSugarStandardRateData;
	BloodSugarStandardRateData mFingerBloodSugarStandardRateData;
	List<View> mViews;

	@AfterViews
	public void afterView() {
		mPageIndicator.setPageColor(getResources().getColor(R.color.c_bfbfbf));
		// 透明的白色（alpha 为 0）
		mPageIndicator.setStrokeColor(0x00FFFFFF);
		mPageIndicator.setFillColor(getResources().getColor(R.color.theme_color));

		// Views are bound by the time @AfterViews runs, so the card loads as soon as its layout
		// exists.
		fetchData();
	}

	@Click
	public void mImageRecordBloodSugar() {
		// 记血糖
		RcdBloodSugarActivity_.intent(getContext()).start();
	}

	@Background
	public void checkEmptyDataStatus() {
		boolean hasFingertipData = Rcd.hasBloodSugarData(activity, mPatientId);
		boolean hasSGData = SGSugarRecord.hasSGData(activity, mPatientId);
		// Either kind of stored record, fingertip or SG, counts as history.
		boolean hasHistoryData = (hasFingertipData || hasSGData) ? true : false;

		if (hasHistoryData) {
			setNoWeekDataStatus();
		} else {
			setNoHistoryDataStatus();
		}

	}

	/**
	 * Reloads the card by sending the request again.
	 */
	public void fetchData() {
		initData();
	}

	/**
	 * 本周没有记录
	 */
	@UiThread
	public void setNoWeekDataStatus() {
		mLayoutNoData.setVisibility(View.VISIBLE);
		mLayoutStandardRate.setVisibility(View.GONE);
		mTextLabelWelcome.setText("您本周还没有记录哦");
	}

	/**
	 * 没有1-4周和本周记录
	 */
	@UiThread
	public void setNoHistoryDataStatus() {
		// Only the welcome text changes here; the visibility of both layouts stays as it was.
		mTextLabelWelcome.setText("欢迎加入微糖血糖健康计划！\n让我们了解您的血糖");
	}

	@UiThread
	public void initData() {
		// Only a successful response changes the card, since onSuccess is the only callback this
		// listener overrides.
		ApiProcess_.getInstance_(getContext()).executeWithoutShowErrorAndDialog(getContext(),
				ServiceManager.createService(getContext(), ISGSugarRecord.class).sugarData(mPatientId), new OnApiCallBackListener<JSONObject>() {
					@Override
					public void onSuccess(JSONObject o) {
						JSONObject domainJSONObject = o.optJSONObject("domain");
						mSgBloodSugarStandardRateData = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(domainJSONObject.optJSONObject("SG_DATA"),
								BloodSugarStandardRateData.class);
						mFingerBloodSugarStandardRateData = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(domainJSONObject.optJSONObject("FINGER_DATA"),
								BloodSugarStandardRateData.class);
						// A source counts only if it has a rate for the current week; earlier
						// weeks alone do not bring up the pager.
						boolean hasSGData = mSgBloodSugarStandardRateData.hasWeekStandardRate();
						boolean hasFingertipData = mFingerBloodSugarStandardRateData.hasWeekStandardRate();
						if (hasSGData || hasFingertipData) {
							mLayoutNoData.setVisibility(View.GONE);
							mLayoutStandardRate.setVisibility(View.VISIBLE);
							mViews = new ArrayList<View>();

							// Runs parallel to mViews: page i shows mDatas.get(i), so the page
							// listener and the first label look up data by page index.
							final List<BloodSugarStandardRateData> mDatas = new ArrayList<BloodSugarStandardRateData>();

							if (hasSGData && hasFingertipData) {
								// 显示两个
								mViews.add(HomeBloodSugarTrendView_.build(activity, mSgBloodSugarStandardRateData, 1, false));
								mViews.add(HomeBloodSugarTrendView_.build(activity, mFingerBloodSugarStandardRateData, 0, false));

								mDatas.add(mSgBloodSugarStandardRateData);
								mDatas.add(mFingerBloodSugarStandardRateData);

							} else if (hasSGData) {
								// 显示连续
								mViews.add(HomeBloodSugarTrendView_.build(activity, mSgBloodSugarStandardRateData, 1, true));
								mDatas.add(mSgBloodSugarStandardRateData);

							} else if (hasFingertipData) {
								// 显示指端
								mViews.add(HomeBloodSugarTrendView_.build(activity, mFingerBloodSugarStandardRateData, 0, true));
								mDatas.add(mFingerBloodSugarStandardRateData);
							}

							mViewPager.setAdapter(new ViewPagerAdapter(mViews));
							// A new adapter starts on page 0.
							mCurrentPosition = 0;
							mPageIndicator.setViewPager(mViewPager);
							// A single page needs neither the indicator nor the mask.
							if(mViews.size()==1){
								mPageIndicator.setVisibility(View.GONE);
								mViewMask.setVisibility(View.GONE);
							}else{
								mPageIndicator.setVisibility(View.VISIBLE);
								mViewMask.setVisibility(View.VISIBLE);
							}
							
							mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
								
								@Override
								public void onPageSelected(final int position) {
									
									// The selected page is kept so that the label matches the
									// page shown.
									mCurrentPosition = position;
									setStandardRateStatus(mDatas.get(position));
									mPageIndicator.setCurrentItem(position);
								}
								
								@Override
								public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
								}
								
								@Override
								public void onPageScrollStateChanged(int position) {
									
								}
							});

							// Labels the page shown at the start, since the listener reacts only
							// to later page changes.
							setStandardRateStatus(mDatas.get(mCurrentPosition));
						} else {
							// 判断是否有历史数据
							checkEmptyDataStatus();
						}
					}

				});
	}

	/**
	 * 设置达标率标签
	 * 
	 * @param bloodSugarStandardRateData
	 */
	private void setStandardRateStatus(BloodSugarStandardRateData bloodSugarStandardRateData) {
		// The cast truncates, so 79.9 becomes 79 and falls in the middle band, and 49.9 becomes 49
		// and gets the "加油" text. The bands are below 50, 50 to 79, and 80 or more.
		int standardRate = (int) bloodSugarStandardRateData.getCurrentWeekStandardRate();
		Drawable drawable;
		String suggest;
		if (standardRate < 50) {
			drawable = getResources().getDrawable(R.drawable.icon_home_status_come_on);
			suggest = "本周还要加油哦！";
		} else if (standardRate >= 80) {
			drawable = getResources().getDrawable(R.drawable.icon_home_status_laugh);
			suggest = "本周控制的不错！";
		} else {
			drawable = getResources().getDrawable(R.drawable.icon_home_status_smile);
			suggest = "本周血糖还要继续努力！";
		}
		// setCompoundDrawables draws the drawable only within the bounds set here, so they must be
		// set first; the minimum size is used.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		
		mTextSuggest.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.size_dp_2));
		mTextSuggest.setCompoundDrawables(null, null, drawable, null);
		mTextSuggest.setText(suggest);
	}

	@Click
	public void mLayoutLabel() {
		ComparativeAnalysisActivity_.intent(activity).start(); 
		
		// Records the click for reporting, using fixed action codes.
		WApplication.mReport.saveOnClick(activity, new ActionInfo("10001", "1001", 516));
	}
}
