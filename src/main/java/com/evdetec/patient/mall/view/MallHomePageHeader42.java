/*
 * Mall home page header holding a column of banner images and a scrolling notice. Once the views
 * are bound, it requests the notice for status 1 and the banner list. Each success callback
 * updates its own part of the layout and leaves it unchanged when the response lacks the expected
 * object. A banner click saves a report and then opens the banner through
 * DonutsHeaderView.bannerClick.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.mall.entity.MallNotices;
import com.evdetec.patient.views.CustomTextView;
import com.alnedex.common.handler.RequestHandler;
import com.alnedex.common.handler.callback.HandlerCallback;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.entity.Banner;
import com.alnedex.py.view.DonutsHeaderView;
import com.alnedex.report.ActionInfo;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EViewGroup(R.layout.view_mall_homepage_header42)
public class MallHomePageHeader42 extends LinearLayout {

    @ViewById
    LinearLayout mLinearBanners, mLayoutNotification;
    @ViewById
    CustomTextView mTextNotification;

    public MallHomePageHeader42(Context context) {
        super(context);

    }

    public MallHomePageHeader42(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    void afterViews() {
        getNotification(1);
        getBanners();
    }

    private void getBanners() {
        Params params = NetUtility.getJSONGetMapNoErrorTip();
        // The tags value 25 has to match the array key read in onSuccess, which is built from
        // "tag" and 25.
        params.params("tags", 25).params("role", 2);
        RequestInterceptor_.getInstance_(getContext()).requestByHandler("/weitang/banners/users", params, new RequestHandler(getContext(), new HandlerCallback() {
            @Override
            public void onSuccess(Object data) {
                JSONObject obj = ((JSONObject) data).optJSONObject("extendedProperties");
                // A missing extendedProperties object or missing array ends the callback without
                // adding any banners.
                JSONArray jsonArray = obj == null ? null : obj.optJSONArray(CommonUtility.formatString("tag", 25));
                if (CommonUtility.Utility.isNull(jsonArray))
                    return;
                List<Banner> BannerList = CommonUtility.JSONObjectUtility.convertJSONArray2Array(jsonArray, Banner.class);
                MallHomePageHeader42.this.setDataSource(BannerList);
            }
        }));
    }

    /**
     * Appends one image per banner without removing existing children, so a second call adds a
     * second set. Height is 0.48 of the screen width: on a 1080 px screen each banner is 1080 by
     * 518 px (518.4 truncated), with a bottom margin.
     */
    public void setDataSource(List<Banner> bannerList) {
        for (final Banner banner : bannerList) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    CommonUtility.UIUtility.getScreenWidth(getContext()), (int) (CommonUtility.UIUtility.getScreenWidth(getContext()) * 0.48)
            );
            layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.size_dp_10));
            ImageLoaderView imageLoaderView = new ImageLoaderView(getContext());
            imageLoaderView.loadImage(banner.getIcon());
            imageLoaderView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoaderView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The report carries the banner id as text. banner is final, so each click
                    // listener keeps its own banner.
                    WApplication.mReport.saveOnClick(getContext(), new ActionInfo("10053", "1003", 222, CommonUtility.formatString(banner.getId())));
                    DonutsHeaderView.bannerClick(getContext(), banner);
                }
            });
            mLinearBanners.addView(imageLoaderView, layoutParams);
        }
    }

    private void getNotification(final int status) {
        Params params = NetUtility.getJSONCacheGetMap(1200000);
        // The report is registered under the path template, while the request uses the path with
        // the status filled in.
        NetUtility.addReportUrl(params, "/weitang/notices/detail/%s");
        RequestInterceptor_.getInstance_(getContext()).requestByHandler(String.format("/weitang/notices/detail/%s", status), params, new RequestHandler(getContext(), new HandlerCallback() {
            @Override
            public void onSuccess(Object data) {
                JSONObject jsonObject = (JSONObject) data;
                MallNotices mallNotices;
                // Without a domain object, the notice row's visibility is left as it was.
                if (CommonUtility.Utility.isNull(jsonObject.optJSONObject("domain")))
                    return;
                mallNotices = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(jsonObject.optJSONObject("domain"), MallNotices.class);
                // A failed conversion or empty content hides the notice row.
                if (mallNotices == null || CommonUtility.Utility.isNull(mallNotices.getContent())){
                    mLayoutNotification.setVisibility(GONE);
                    return;
                }
                mTextNotification.setText(mallNotices.getContent());
                // The text is set before initData and startScroll, and the row is made visible
                // only after scrolling has started.
                mTextNotification.initData(CommonUtility.UIUtility.getScreenWidth(getContext()));
                mTextNotification.startScroll();
                mTextNotification.setEnabled(false);
                mLayoutNotification.setVisibility(VISIBLE);
            }
        }));
    }

}
