/*
 * Home-page block that fetches recommended banners from /weitang/banners/users and lays them out
 * as tappable cards in mLayoutRecommend. getData builds the query and sends it. On success, the
 * view hides itself if the tag's array is missing or empty; otherwise it rebuilds the cards, sized
 * from the screen width cached in afterInject. Each card carries its Banner as its tag, so onClick
 * can open that banner and report the tap.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.handler.RequestHandler;
import com.alnedex.common.handler.callback.HandlerCallback;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.task.net.RequestInterceptor;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.flexlayout.FlexboxLayout;
import com.alnedex.pd.entity.Banner;
import com.alnedex.pd.user.entity.Patient;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.pd.view.BannerView;
import com.alnedex.py.view.DonutsHeaderView;
import com.alnedex.report.ActionInfo;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EViewGroup(R.layout.view_home_editor_recommend)
public class HomeEditorRecommendView extends LinearLayout implements View.OnClickListener{

	@ViewById
	ViewGroup mLayoutRecommend;
	@Bean
	UserUtility mUserUtility;
	@Bean
	RequestInterceptor mRequestInterceptor;
	
	/**
	 * Stays 0 until afterInject runs; the card size computed in getData depends on it.
	 */
	int mScreenWidth = 0;
	public HomeEditorRecommendView(Context context) {
		super(context);
	}

	public HomeEditorRecommendView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@AfterInject
	public void afterInject() {
		mScreenWidth = CommonUtility.UIUtility.getScreenWidth (getContext());
	}
	
	@AfterViews
	public void afterView() {
	}
	
	
	public void getData() {
		Params recommendParams = NetUtility.getJSONGetMap ();
		// Tag 22 must match the BannerView.formatTag(22) key that onSuccess reads the array from.
		recommendParams.params ("tags", 22).params ("role", 2);
		if (mUserUtility.isLogin()) {
			Patient mPatient = mUserUtility.getUserEntity();
			Integer diabetesType = mPatient.getDiabetesTypeObject();
			// If the patient is logged in but has no diabetes type, both attribute keys are
			// removed so the request is not filtered by type. If the patient is logged out,
			// neither key is touched.
			if ( diabetesType != null ) {
				recommendParams.params ("attribute", 1).params ("attributeValue", diabetesType);
			} else {
				recommendParams.remove ("attribute");
				recommendParams.remove ("attributeValue");
			}
		}
		mRequestInterceptor.requestByHandler("/weitang/banners/users", recommendParams, new RequestHandler(getContext(), new HandlerCallback() {
			
			@Override
			public void onSuccess(Object object) {
				JSONObject messageJSONObject = (JSONObject) object;
				JSONObject extendedProperties = messageJSONObject.optJSONObject ("extendedProperties");
				// A missing extendedProperties object leaves jsonArray null, which falls into the
				// hide branch below.
				JSONArray jsonArray = extendedProperties == null ? null : extendedProperties.optJSONArray (BannerView.formatTag( 22 ));

				if ((jsonArray == null) || (jsonArray.length() == 0)) {
					setVisibility (View.GONE);
				} else {
					// Visibility is restored here because an earlier empty response may have set
					// this view to GONE.
					setVisibility (View.VISIBLE);
					mLayoutRecommend.setVisibility (View.VISIBLE);
					List <Banner> bannerList = CommonUtility.JSONObjectUtility.convertJSONArray2Array(jsonArray, Banner.class);
					// Clears the old cards so repeated getData calls replace them instead of
					// appending.
					mLayoutRecommend.removeAllViews ();
					
					// Each card width is half of the screen width left after 55dp is taken off.
					// Height keeps a 160:110 ratio plus 20dp. For example, with a 1080 px screen,
					// 55dp = 165 px and 20dp = 60 px: width = (1080 - 165) / 2 = 457, and height =
					// (int)(457 / 160 * 110 + 60) = 374.
					int screenWithout = (mScreenWidth - getResources().getDimensionPixelSize( R.dimen.size_dp_55 ) ) / 2;
					int partitionHeight = (int) (screenWithout / 160f * 110f + getResources().getDimensionPixelSize( R.dimen.size_dp_20 ));
					
					// One LayoutParams instance is used for every card, so all cards get the same
					// size.
					FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams (screenWithout, partitionHeight);
					Banner banner;
					HomePageRecommendView homePageRecommendView;
					int size = bannerList.size();
					for ( int i = 0; i < size; i++ ) {
						banner = bannerList.get(i);
						homePageRecommendView = HomePageRecommendView_.build (getContext());
						homePageRecommendView.setBanner (banner);
						// All cards share one id so that onClick's single case matches any of
						// them; the Banner itself comes from the tag.
						homePageRecommendView.setId (R.id.view_temp_id_1);
						homePageRecommendView.setTag (banner);
						homePageRecommendView.setOnClickListener (HomeEditorRecommendView.this);
						mLayoutRecommend.addView (homePageRecommendView, layoutParams);
					}
				}
			}
		}));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_temp_id_1 :
			Banner banner = (Banner) v.getTag();
			DonutsHeaderView.bannerClick (getContext(), banner);
			// The banner's id is reported as a string along with its theme, under code 108.
			WApplication.mReport.saveOnClick(getContext(),
					new ActionInfo(
							"10001",
							"1002",
							108,
							CommonUtility.formatString(banner.getId()),
							banner.getTheme()
							)
					);
			break;
		}
	}
}
