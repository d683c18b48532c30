/*
 * Shows the top of the donuts screen: a looping pager of up to four large banners and a grid of up
 * to six icon banners, both filled from one banner request, and it routes clicks on either kind.
 * initData must run first, after the views are bound, because it creates the pager adapter over
 * mDataSource and sizes the banner area. getData then refills mDataSource, shows or hides each
 * section and the empty placeholder, and refreshes the adapter. Each large banner's data rides on
 * its view, so a click recovers it, and bannerClick reports the click by tag and opens a screen
 * chosen by type.
 */
package com.evdetec.patient.donuts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.article.activity.ArticleDetailActivity_;
import com.evdetec.patient.breakfast78.Breakfast78Activity_;
import com.evdetec.patient.donuts.activity.DonutsCategoryActivity_;
import com.evdetec.patient.donuts.entity.DonutsBanner;
import com.evdetec.patient.utility.PatientUtility;
import com.alnedex.common.adapter.ViewPagerAdapter;
import com.alnedex.common.handler.RequestHandler;
import com.alnedex.common.handler.callback.HandlerCallback;
import com.alnedex.common.task.net.RequestInterceptor;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.ImageLoaderView;
import com.alnedex.common.widget.banner.AutoScrollViewPager;
import com.alnedex.pd.entity.KnowledgeType;
import com.alnedex.report.ActionInfo;
import com.alnedex.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;
import org.json.JSONObject;

@EViewGroup(R.layout.view_donuts)
public class DonutsHeaderView extends LinearLayout implements View.OnClickListener {
    /**
     * Values of DonutsBanner.type that bannerClick switches on; a banner with any other type opens
     * nothing.
     */
    public static final int DONUTS_TYPE_CATEGORY = 4;
    public static final int DONUTS_TYPE_BREAKFAST_78 = 5;
    public static final int DONUTS_TYPE_ARTICLE = 1;
    public static final int DONUTS_TYPE_URL = 2;
    @Bean
    RequestInterceptor                mRequestInterceptor;
    @ViewById(R.id.ll_icon_banner_container)
    ViewGroup                         mLayoutIconBannerContainer;
    @ViewById(R.id.layout_banner)
    View                              mLayoutBanner;
    @ViewById(R.id.indicator)
    UnderlinePageIndicator            mPageIndicator;
    @ViewById(R.id.pager)
    AutoScrollViewPager               mViewPager;
    @ViewsById({R.id.donutsIcon1, R.id.donutsIcon2, R.id.donutsIcon3, R.id.donutsIcon4, R.id.donutsIcon5, R.id.donutsIcon6})
    List<DonutsIconBanner>            mDonutsIconBanners;
    @ViewById(R.id.iv_empty_banner)
    View                              mIVEmptyBanner;
    /**
     * Request parameters read from this view in initData and sent with every banner fetch.
     */
    HashMap<String, Object>           mParams;
    private ViewPagerAdapter          mBannerAdapter;
    /**
     * The page list given to the adapter in initData; getData clears and refills it, then notifies
     * the adapter.
     */
    private List<View>                mDataSource               = new ArrayList<View>();
    /**
     * Shared by the banner area and every pager image, so all pages match the area's size.
     */
    private LayoutParams              mLayoutParams;
    /**
     * Image views kept per pager slot and reused on later fetches; getData fills at most the first
     * four of the five slots.
     */
    private ImageLoaderView[]         mCacheImageLoaderView     = new ImageLoaderView[5];

    public DonutsHeaderView(Context context) {
        super(context);
    }

    public DonutsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    void initData() {
        mParams = CommonUtility.Utility.getJSONCacheGetMap(this);
        int screenWidth = CommonUtility.UIUtility.getScreenWidth(getContext());
        // Banner height is width divided by 2.7, e.g. a 1080 px screen gives a 400 px high banner
        // area.
        int height = (int) (screenWidth / 2.7f);
        mLayoutParams = new LinearLayout.LayoutParams(screenWidth, height);
        mPageIndicator.setFades(false);
        mBannerAdapter = new ViewPagerAdapter(mDataSource);
        mViewPager.startAutoScroll(2000);
        mViewPager.setCycle(true);
        mViewPager.setInterval(2000);
        mViewPager.setAdapter(mBannerAdapter);
        mPageIndicator.setViewPager(mViewPager);
        mLayoutBanner.setLayoutParams(mLayoutParams);
        // mDataSource is still empty here, so the placeholder shows until a successful fetch adds
        // pages.
        displayNoBanner();
    }

    /**
     * Needs initData to have run, as it uses mParams and the adapter; the view changes only in
     * onSuccess, so a failed request leaves the current banners as they are.
     */
    public void getData() {
        mRequestInterceptor.requestByHandler("/weitang/notices/patients/fetch_banners", mParams, new RequestHandler(getContext(),
                new HandlerCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        JSONObject extProperties = ((JSONObject) response).optJSONObject("extendedProperties");
                        // Without extendedProperties the callback stops before clearing anything,
                        // keeping the previous banners and visibility.
                        if (CommonUtility.Utility.isNull(extProperties)) return;
                        // Large pager banners come from the "lbt" array and grid icons from the
                        // "tjw" array.
                        List<DonutsBanner> donutsBannerList = CommonUtility.JSONObjectUtility.convertJSONArray2Array(extProperties.optJSONArray("lbt"),
                                DonutsBanner.class);
                        List<DonutsBanner> donutsRecommendBannerList = CommonUtility.JSONObjectUtility.convertJSONArray2Array(extProperties.optJSONArray("tjw"),
                                DonutsBanner.class);

                        // Reset before refilling: every icon cell is hidden, and each one filled
                        // below is shown again by setData, so cells beyond the new count stay
                        // hidden.
                        mDataSource.clear();
                        for(DonutsIconBanner donutsIconBanner : mDonutsIconBanners) {
                            donutsIconBanner.setVisibility(View.GONE);
                        }
                        // Pager and indicator are shown or hidden together, depending only on
                        // whether any large banner arrived.
                        if(donutsBannerList.size() > 0) {
                            mPageIndicator.setVisibility(View.VISIBLE);
                            mViewPager.setVisibility(View.VISIBLE);
                        }else{
                            mPageIndicator.setVisibility(View.GONE);
                            mViewPager.setVisibility(View.GONE);
                        }
                        if(donutsRecommendBannerList.size() > 0) {
                            mLayoutIconBannerContainer.setVisibility(View.VISIBLE);
                        }else{
                            mLayoutIconBannerContainer.setVisibility(View.GONE);
                        }
                        // Only the first four large banners become pages, e.g. six from the server
                        // give four pages, which also keeps i inside the five-slot view cache.
                        int bannerMaxCount = 4;
                        for (int i = 0; i < donutsBannerList.size(); i++) {
                            if (i < bannerMaxCount) {
                                DonutsBanner donutsBanner = donutsBannerList.get(i);
                                // One-based position used in the click report, e.g. the first page
                                // is reported with "banner_" and 1.
                                donutsBanner.index = i + 1;
                                ImageLoaderView imageLoaderView = mCacheImageLoaderView[i];
                                // A view is made only the first time its slot is used; scale type,
                                // size and the click listener are set once then and kept on reuse.
                                if (CommonUtility.Utility.isNull(imageLoaderView)) {
                                    imageLoaderView = new ImageLoaderView(getContext());
                                    mCacheImageLoaderView[i] = imageLoaderView;
                                    imageLoaderView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    imageLoaderView.setLayoutParams(mLayoutParams);
                                    imageLoaderView.setOnClickListener(DonutsHeaderView.this);
                                }
                                // Attaches the banner to the view so onClick can read it back with
                                // getObjFromView; this runs on every fetch because reused views
                                // get new data.
                                CommonUtility.UIUtility.setObj2View(imageLoaderView, donutsBanner);
                                imageLoaderView.loadImage(donutsBanner.icon);
                                mDataSource.add(imageLoaderView);
                            }
                        }
                        // Icons are capped at six, the number of icon ids bound into
                        // mDonutsIconBanners; the position i passed to setData decides the cell's
                        // fillers and borders.
                        int donutsRecommendBannerMaxCount = 6;
                        for(int i = 0; i < donutsRecommendBannerList.size(); i++) {
                            if (i < donutsRecommendBannerMaxCount ) {
                                DonutsBanner donutsBanner = donutsRecommendBannerList.get(i);
                                donutsBanner.index = i + 1;
                                DonutsIconBanner donutsIconBanner = mDonutsIconBanners.get(i);
                                donutsIconBanner.setData(donutsBanner,i);
                            }
                        }
                        // The placeholder is recalculated from the refilled list before the
                        // adapter redraws the pages.
                        displayNoBanner();
                        mBannerAdapter.notifyDataSetChanged();
                    }
                }));
    }

    void displayNoBanner() {
        if(mDataSource.isEmpty()) {
            mIVEmptyBanner.setVisibility(VISIBLE);
        }else {
            mIVEmptyBanner.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Recovers the banner attached in getData; if none is attached, bannerClick returns at
        // once.
        DonutsBanner donutsBanner = (DonutsBanner) CommonUtility.UIUtility.getObjFromView(v);
        bannerClick(getContext(),donutsBanner);
    }

    /**
     * Shared by pager clicks here and icon clicks from DonutsIconBanner: it first records the
     * click, then opens the target screen.
     */
    public static void bannerClick(Context context,DonutsBanner donutsBanner) {
        if (CommonUtility.Utility.isNull(donutsBanner)){
            return;
        }
        ActionInfo mActionInfo = new ActionInfo();
        // Tag 1 records action 40 with a "banner_" label and tag 2 records action 41 with a
        // "recommend_" label; param2 joins knowledgeId, categelogId and url with commas. Other
        // tags skip the report but still navigate.
        if(donutsBanner.tag == 1){//大图
            mActionInfo.action_code = 40;
            mActionInfo.param1 = CommonUtility.formatString("banner_",donutsBanner.index);
            mActionInfo.param2 = CommonUtility.formatString(donutsBanner.knowledgeId,",",donutsBanner.categelogId,",",donutsBanner.url);
            WApplication.mReport.saveOnClick(context,mActionInfo);
        }else if(donutsBanner.tag == 2){//icon
            mActionInfo.action_code = 41;
            mActionInfo.param1 = CommonUtility.formatString("recommend_",donutsBanner.index);
            mActionInfo.param2 = CommonUtility.formatString(donutsBanner.knowledgeId,",",donutsBanner.categelogId,",",donutsBanner.url);
            WApplication.mReport.saveOnClick(context,mActionInfo);
        }
        // Type picks the screen; an unknown type falls to default and opens nothing.
        switch(donutsBanner.type){
            case DONUTS_TYPE_ARTICLE://文章
                ArticleDetailActivity_.intent(context).mAid(donutsBanner.knowledgeId).mEntryType("2").start();
                break;
            case DONUTS_TYPE_URL://url
                PatientUtility.WebUtility.go2SpecActivity(context,donutsBanner.url);
                break;
            case DONUTS_TYPE_CATEGORY://分类文章
                // The category screen gets a KnowledgeType built from the banner: categelogId as
                // id, icon as picture, theme as name, plus the description.
                KnowledgeType knowledgeType = new KnowledgeType();
                knowledgeType.id = donutsBanner.categelogId;
                knowledgeType.picUrl = donutsBanner.icon;
                knowledgeType.name = donutsBanner.theme;
                knowledgeType.description = donutsBanner.description;
                DonutsCategoryActivity_.intent(context).mData(knowledgeType).start();
                break;
            case DONUTS_TYPE_BREAKFAST_78:
                Breakfast78Activity_.intent(context).start();
                break;
            default:
                break;
        }
    }
}
