/*
 * Header view for the doctor list screen. Once its child views are bound, it lifts the banner
 * carousel above the status bar, sets the login prompt text and makes one request for three banner
 * tags. The response fills the carousel (tag 12), up to four recommendation images (tag 13) and a
 * scrolling marquee with its icon (tag 16). Banner taps from all three areas go through
 * DonutsHeaderView.bannerClick. The two layout entries pass a login filter, report an action and
 * then open an activity. The host screen switches between the login panel and the "my doctor"
 * entry, and starts or stops carousel scrolling.
 */
package com.evdetec.patient.doctor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.doctor.util.OnAdapterClickListener;
import com.evdetec.patient.mall.activity.MallDetailActivity_;
import com.evdetec.patient.personal.activity.MyServiceActivity_;
import com.alnedex.common.handler.RequestHandler;
import com.alnedex.common.handler.callback.HandlerCallback;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.task.net.RequestInterceptor_;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.banner.BannerView;
import com.alnedex.common.widget.flexlayout.FlexLayout;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.pd.entity.Banner;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.pd.user.utility.UserUtility;
import com.alnedex.pd.view.empty.GuideLoginView;
import com.alnedex.py.doctor.activity.DoctorSearchActivity_;
import com.alnedex.py.view.DonutsHeaderView;
import com.alnedex.report.ActionInfo;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;
import org.json.JSONArray;
import org.json.JSONObject;

@EViewGroup(R.layout.view_doctor_list_header_flex)
public class ChatDoctorListHeader extends LinearLayout implements BannerView.IBannerClickCallback{

    @ViewById
    com.alnedex.pd.view.BannerView     mBannerView;
    @ViewById
    ScrollTopView mScrollTopView;
    @ViewById
    GuideLoginView mGuideLoginView;
    @ViewById
    FlexLayout mFlexLayout;
    @ViewById
    ImageLoaderView mImageMarqueeIcon;
    @ViewById
    View mLayoutMyDoctor;
    @ViewsById({R.id.mImageRecommend1, R.id.mImageRecommend2, R.id.mImageRecommend3, R.id.mImageRecommend4})
    List<ImageLoaderView> mAlnedexRecommend;

    @Bean
    UserUtility mUserUtility;
    WApplication mApplication;
    private List<Banner> mMarqueeBanner;
    /**
     * One shared report object. Each click branch overwrites moduleId and action_code before
     * saving it, so no values carry over from an earlier click.
     */
    ActionInfo mActionInfo1 = new ActionInfo("10002");
    Activity mActivity;

    /**
     * The context is cast to Activity because afterViews reads the activity window. Any other
     * context type throws ClassCastException here.
     */
    public ChatDoctorListHeader(Context context) {
        super(context);
        mActivity = (Activity) context;
    }

    @AfterViews
    void afterViews() {

        // The application is kept for doFilterLogin, which gates the layout clicks in onClick.
        mApplication = (WApplication) getContext().getApplicationContext();
        mBannerView.setBannerClickCallback(this);

        // Pull the banner up by the status bar height
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mBannerView.getLayoutParams());
        // The top edge of the window's visible frame is taken as the status bar height. A negative
        // top margin of that size pulls the banner up behind the bar.
        Rect frame = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        layoutParams.setMargins(0, -statusBarHeight, 0, 0);
        mBannerView.setLayoutParams(layoutParams);
        mGuideLoginView.setTextDesc("登录后找到我的专属医生");
        mGuideLoginView.setBtnLoginText("登陆");
        // The request starts only after the views are bound, because its callback writes into
        // mBannerView, mAlnedexRecommend and the marquee views.
        getData();
    }

    public void getData() {
        // Params are bound to this view. Tags 12, 13 and 16 are all requested in one call, and
        // each one is read back below under the key produced by BannerView.formatTag.
        final Params mParams = NetUtility.getJSONCacheGetMapNoErrorTip(this);
        mParams.params("tags", CommonUtility.formatString(12, "|", 13, "|", 16)).
                params("role", 2);

        RequestInterceptor_.getInstance_(getContext()).requestByHandler("/weitang/banners/users", mParams,
                new RequestHandler(getContext(), new HandlerCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        JSONObject result = ((JSONObject) data);
                        // Without extendedProperties nothing is updated, and every view keeps
                        // whatever it showed before.
                        if (result.optJSONObject("extendedProperties") == null) {
                            return;
                        }
                        JSONArray bannersArray = result.optJSONObject("extendedProperties").optJSONArray(com.alnedex.pd.view.BannerView.formatTag(12));
                        if (!CommonUtility.Utility.isNull(bannersArray)) {
                            List<Banner> banners = CommonUtility.JSONObjectUtility.convertJSONArray2Array(bannersArray, Banner.class);
                            mBannerView.setDataSource(banners);
                        }

                        JSONArray bannersRecommend = result.optJSONObject("extendedProperties").optJSONArray(com.alnedex.pd.view.BannerView.formatTag(13));
                        if (!CommonUtility.Utility.isNull(bannersRecommend)) {
                            List<Banner> banners = CommonUtility.JSONObjectUtility.convertJSONArray2Array(bannersRecommend, Banner.class);
                            // The loop stops at the shorter of the banner list and the four image
                            // views. With 6 banners only the first 4 are shown. With 2 banners,
                            // images 3 and 4 keep their earlier content.
                            for (int i = 0; i < banners.size() && i < mAlnedexRecommend.size(); i++) {
                                Banner banner = banners.get(i);
                                mAlnedexRecommend.get(i).loadImage(banner.getIcon());
                                // The banner is stored on its image view so that onRecommendClick
                                // can read it back with getObjFromView.
                                CommonUtility.UIUtility.setObj2View(mAlnedexRecommend.get(i), banner);
                            }
                        }
                        JSONArray marqueeJsonArray = result.optJSONObject("extendedProperties").optJSONArray(com.alnedex.pd.view.BannerView.formatTag(16));
                        if (!CommonUtility.Utility.isNull(marqueeJsonArray)) {
                            List<Banner> banners = CommonUtility.JSONObjectUtility.convertJSONArray2Array(marqueeJsonArray, Banner.class);
                            // An empty list is skipped, so get(0) below always has an element and
                            // the marquee is never given empty data.
                            if (!CommonUtility.Utility.isNull(banners) && banners.size() > 0) {
                                mMarqueeBanner = banners;
                                mImageMarqueeIcon.loadImage(mMarqueeBanner.get(0).getIcon());
                                mScrollTopView.setData(mMarqueeBanner);
                                // A new listener is set on every successful load. Marquee taps are
                                // routed to the same bannerClick handler as the carousel.
                                mScrollTopView.setClickListener(new OnAdapterClickListener<Banner>() {
                                    @Override
                                    public void onAdapterClick(View view, Banner banner) {
                                        DonutsHeaderView.bannerClick(ChatDoctorListHeader.this.getContext(), banner);
                                    }
                                });
                            }
                        }
                    }
                })
        );

    }


    @Click({R.id.mLayoutFindDoctor, R.id.mLayoutMyDoctor})
    void onClick(View view) {
        // Navigation runs only when doFilterLogin returns false for this view and id.
        if (!mApplication.doFilterLogin(this, view.getId())) {
            switch (view.getId()) {
                case R.id.mLayoutFindDoctor:
                    // The module id and action code are set just before saveOnClick, because
                    // mActionInfo1 is shared by all branches.
                    mActionInfo1.moduleId = "1001";
                    mActionInfo1.action_code = 109;
                    WApplication.mReport.saveOnClick(getContext(), mActionInfo1);
                    DoctorSearchActivity_.intent(getContext()).start();
                    break;
                case R.id.mImageRecommend1:
                    mActionInfo1.moduleId = "1002";
                    mActionInfo1.action_code = 283;
                    WApplication.mReport.saveOnClick(getContext(), mActionInfo1);
                    MallGoods mallGoods = new MallGoods();
                    mallGoods.setId(15);
                    MallDetailActivity_.intent(getContext()).mMallGoods(mallGoods).start();
                    break;
                case R.id.mLayoutMyDoctor:
                    mActionInfo1.moduleId = "1003";
                    mActionInfo1.action_code = 241;
                    WApplication.mReport.saveOnClick(getContext(), mActionInfo1);
                    MyServiceActivity_.intent(getContext()).start();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Recommendation taps skip the login filter. They act on the Banner that getData stored on the
     * tapped image.
     */
    @Click({R.id.mImageRecommend1, R.id.mImageRecommend2, R.id.mImageRecommend3, R.id.mImageRecommend4})
    void onRecommendClick(View view) {
        getCallback(CommonUtility.UIUtility.getObjFromView(view));
    }

    /**
     * The login panel and the "my doctor" entry are mutually exclusive. GONE for the panel shows
     * "my doctor", while VISIBLE or INVISIBLE hides it.
     */
    public void setLoginPanelVisibility(int visibility) {
        mGuideLoginView.setVisibility(visibility);
        if (visibility == View.GONE) {
            mLayoutMyDoctor.setVisibility(View.VISIBLE);
        } else {
            mLayoutMyDoctor.setVisibility(View.GONE);
        }
    }

    /**
     * This is the carousel's click callback. The object is cast to Banner, and onRecommendClick
     * reuses this method for the image taps.
     */
    @Override
    public void getCallback(Object object) {
        Banner banner = ((Banner) object);
        DonutsHeaderView.bannerClick(getContext(), banner);
    }

    public void setBannerScroll(boolean isScroll) {
        // The null check covers calls made before the view is bound.
        if (!CommonUtility.Utility.isNull(mBannerView)) {
            if (isScroll) {
                mBannerView.startScroll();
            } else {
                mBannerView.stopScroll();
            }
        }
    }
}
