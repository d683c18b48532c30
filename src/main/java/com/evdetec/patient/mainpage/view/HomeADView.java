/*
 * Home-page card that fetches advertising banners for one tag number and lists them as
 * HomeADItemView children in mLinearContainer. afterView reads the tag number from the view's own
 * tag, stores it in mType and requests the banners. The response either hides the whole card or
 * rebuilds its children. setData fills the card title and makes it clickable when a more-link
 * label exists. onClick opens the more link and records a click event chosen by mType.
 */
package com.evdetec.patient.mainpage.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.alnedex.common.net.ApiProcess;
import com.alnedex.common.net.ApiProcess_;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.api.IBannerService;
import com.alnedex.pd.entity.Banner;
import com.alnedex.pd.user.utility.UserUtility_;
import com.alnedex.pd.utility.WebUtility;
import com.alnedex.pd.view.BannerView;
import com.alnedex.py.web.WebOperateActivity;
import com.alnedex.report.ActionInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页-广告banner
 */
@EViewGroup(R.layout.view_home_ad)
public class HomeADView extends LinearLayout implements View.OnClickListener {

    @ViewById
    HomeCardTitleView mHomeCardTitleView;
    @ViewById
    LinearLayout mLinearContainer;

    /**
     * Banner tag number parsed from the view tag; onClick also uses it to pick the report event.
     */
    public int mType ;
    /**
     * Label of the more link; it becomes the page title when the link opens as a web page.
     */
    String mMoreLinkLabel;

    public HomeADView(Context context) {
        super(context);
    }

    public HomeADView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    public void afterView(){
        // A missing or non-numeric view tag throws here. The exception is caught, so no request is
        // sent and mType stays 0.
        try {
            mType = Integer.parseInt(getTag().toString());
            getData(mType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The query always carries tags and role 2. The attribute pair is added only for a logged-in
     * user whose diabetes type is set, so all other users get banners without that filter.
     */
    public void getData(final int type){
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put("tags", type);
        queryMap.put("role", 2);

        if (UserUtility_.getInstance_(getContext()).isLogin()) {
            Integer diabetesType = UserUtility_.getInstance_(getContext()).getUserEntity().getDiabetesTypeObject();
            if (diabetesType != null) {
                queryMap.put("attribute", 1);
                queryMap.put("attributeValue", diabetesType);
            } else {
                queryMap.remove("attribute");
                queryMap.remove("attributeValue");
            }
        } else {
            queryMap.remove("attribute");
            queryMap.remove("attributeValue");
        }

        ApiProcess_.getInstance_(getContext()).executeWithoutShowErrorAndDialog(getContext(),
                ServiceManager.createService(getContext(), IBannerService.class).fetchBanner(queryMap), new OnApiCallBackListener<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        JSONObject extendedProperties = jsonObject.optJSONObject("extendedProperties");
                        // A missing extendedProperties object and a missing array for this tag are
                        // both handled like an empty list.
                        JSONArray bannersArray = extendedProperties == null ? null : extendedProperties.optJSONArray(BannerView.formatTag(type));
                        if (bannersArray == null || bannersArray.length() == 0) {
                            HomeADView.this.setVisibility(GONE);
                        } else {
                            HomeADView.this.setVisibility(VISIBLE);
                            // Old items are cleared first, so a repeated fetch replaces the list
                            // instead of appending to it.
                            HomeADView.this.mLinearContainer.removeAllViews();
                            List<Banner> banners = CommonUtility.JSONObjectUtility.convertJSONArray2Array(bannersArray, Banner.class);
                            // A single LayoutParams instance, with its right margin taken from
                            // R.dimen.size_dp_15, is passed to every item.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.rightMargin = HomeADView.this.getResources().getDimensionPixelSize(R.dimen.size_dp_15);
                            for (Banner banner : banners) {
                                HomeADItemView homeADItemView = HomeADItemView_.build(HomeADView.this.getContext(), banner);
                                HomeADView.this.mLinearContainer.addView(homeADItemView, params);
                            }
                        }
                    }

                    @Override
                    public void onFail(Context context, ApiProcess.Params params, JSONObject jsonObject) {
                        super.onFail(context, params, jsonObject);
                    }
                });
        }

    public void setTitle(String title)
    {
        if (mHomeCardTitleView != null)
        {
            mHomeCardTitleView.setTextTitle(title);
        }
    }

    public void setData(JSONObject jsonObject)
    {
        if (jsonObject == null || mHomeCardTitleView == null)
        {
            return;
        }
        String label = jsonObject.optString("label");
        mHomeCardTitleView.setTextTitle(label);
        mMoreLinkLabel = jsonObject.optString("moreLinkLabel");
        // optString returns an empty string for a missing key, so an absent label leaves the more
        // text, the tag and the click listener unset.
        if (!TextUtils.isEmpty(mMoreLinkLabel))
        {
            mHomeCardTitleView.setTextMore(mMoreLinkLabel);
            mHomeCardTitleView.setTag(jsonObject.optString("moreLink"));
            mHomeCardTitleView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.mHomeCardTitleView)
            {
                // setData stored moreLink in the tag. A view without a tag throws here, and the
                // exception is caught below.
                String moreLink = v.getTag().toString();
                if (TextUtils.isEmpty(moreLink))
                {
                    return;
                }
                // Links that pass checkUrl open in WebOperateActivity with mMoreLinkLabel as the
                // title; any other link goes to WebUtility.go2SpecActivity.
                if (CommonUtility.Utility.checkUrl(moreLink)) {
                    WebOperateActivity.go2Page(getContext(),mMoreLinkLabel,moreLink);
                } else {
                    WebUtility.go2SpecActivity(getContext(),moreLink);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reporting runs after navigation and also after a caught exception, but not after the
        // empty-link return. An mType other than 30 or 31 records nothing.
        if (mType == 30){
            WApplication.mReport.saveOnClick(getContext(),new ActionInfo("10001", "1002", 517));
        }else if (mType == 31){
            WApplication.mReport.saveOnClick(getContext(),new ActionInfo("10001", "1003", 518));
        }
    }
}
