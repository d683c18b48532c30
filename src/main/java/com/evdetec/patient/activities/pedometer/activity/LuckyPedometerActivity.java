/*
 * Runs a step-reward page that converts walked steps into coins, shows today's, total and
 * yesterday's amounts, lets the user claim yesterday's amount, and pages between two rank lists.
 * afterViews registers a step broadcast receiver and calls getData, which builds the screen and
 * requests the home config; onSuccess stores that config in mConfig, and formatMoney and
 * setYesterdayIncomeStatus read it to render amounts and the claim button. Step counts arrive by
 * broadcast, pass through LuckyPedometerView and come back through onStepChanged into formatMoney.
 * The rank fragments report their loaded row counts back so the pager height can follow the
 * visible page.
 */
package com.evdetec.patient.activities.pedometer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.activities.pedometer.entity.Config;
import com.evdetec.patient.activities.pedometer.fragment.LuckyPedometerRankListFragment;
import com.evdetec.patient.activities.pedometer.fragment.LuckyPedometerRankListFragment_;
import com.evdetec.patient.activities.pedometer.view.CongratulationsView;
import com.evdetec.patient.activities.pedometer.view.CongratulationsView_;
import com.evdetec.patient.activities.pedometer.view.LuckyPedometerView;
import com.evdetec.patient.application.WApplication;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.alnedex.common.adapter.FragmentPagerAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.handler.RequestHandler;
import com.alnedex.common.handler.callback.HandlerCallback;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.effect.layout.EffectColorRelativeLayout;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.common.widget.tablayout.CommonTabLayout;
import com.alnedex.common.widget.tablayout.entity.TabEntity;
import com.alnedex.common.widget.tablayout.listener.CustomTabEntity;
import com.alnedex.common.widget.tablayout.listener.OnTabSelectListener;
import com.alnedex.common.widget.viewpager.CirclePageIndicator;
import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.entity.Banner;
import com.alnedex.pd.event.EventExchangeCompleted;
import com.alnedex.pd.sns.activity.NewTrendsActivity_;
import com.alnedex.pd.view.BannerView;
import com.alnedex.py.constants.PYConstants;
import com.alnedex.py.view.DonutsHeaderView;
import com.alnedex.report.ActionInfo;
import com.alnedex.share.callback.ShareCallBack;
import com.alnedex.share.widget.AlnedexCustomShareBoard;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_lucky_pedometer)
public class LuckyPedometerActivity extends WBaseActivity
        implements ShareCallBack
        , LuckyPedometerRankListFragment.OnRankListLoadCompleteListener
        , LuckyPedometerView.OnStepChangedListener {

    @ViewById
    View mLayoutBindXiaomi, mLuckyPedometerLayout;
    @ViewById
    TextView mTextUnbindXiaomi, mTextDouble, mTextTodayIncome, mTextTotalIncome, mTextYesterdayIncome;
    @ViewById
    LuckyPedometerView mLuckyPedometerView;
    @ViewById
    ImageLoaderView mImageBanner;
    @ViewById
    ImageView mImageLeftIcon, mImageArrow, mImageLuckyTop, mImageLuckyCenter, mImageLuckyDoubleTag;
    @ViewById
    ViewPager mViewPager;
    @ViewById
    CirclePageIndicator mIndicator;
    @ViewById
    EffectColorButton mBtnGoGet;
    @ViewById
    View mScrollView;
    @ViewById
    EffectColorRelativeLayout mEffectLayoutYesterdayIncome;
    @ViewById
    CommonTabLayout mCommonTabLayout;
    /**
     * Built lazily the first time a claim succeeds, then reused for later claims.
     */
    CongratulationsView mCongratulationsView;

    /**
     * Index 0 holds the rank fragment built with RANK_TYPE 0 and index 1 the one with RANK_TYPE 1;
     * resetViewPagerHeight and onComplete rely on this order.
     */
    ArrayList<Fragment> mRankFragments;
    /**
     * Stays null until the home config response arrives; formatMoney falls back to zeros while it
     * is null, and the claim handler reloads the config instead of showing a result.
     */
    Config mConfig;

    /**
     * Set by registerStepBroadcast and released in onDestroy; the null check there covers an
     * activity destroyed before registration.
     */
    BroadcastReceiver mStepBroadcastReceiver = null;

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a page view on every resume, not just on the first creation.
        WApplication.mReport.saveOnClick(activity, new ActionInfo("10126", "1000", 88));
    }

    @AfterViews
    void afterViews() {
        // Registered before getData runs, so steps broadcast while the screen is being built still
        // reach the pedometer view.
        registerStepBroadcast();
        // A user whose account was created today also gets the new-user exchange posted. The page
        // is set up right away, and a successful exchange reloads the home config.
        if (CommonUtility.CalendarUtility.isToday(mPatient.createTime)) {
            mRequestInterceptor.requestByHandler("/weitang/steps_exchange/new_user_add_exchange", NetUtility.getJSONPostMap(), false, true, new RequestHandler(activity, new HandlerCallback() {
                @Override
                public void onSuccess(Object successObject) {
                    initHomePageData();
                }
            }));
        }
        getData();
    }

    /**
     * Builds the whole screen; when offline it only shows a tip and skips the home config and
     * banner requests, while the tabs, pager and pedometer are still set up, so amounts show as
     * zero until a config arrives.
     */
    void getData() {
        if (!mNetManager.checkNetwork()) {
            CommonUtility.DialogUtility.tip(activity, "为保证您得到正确数目的奖励，请保证网络畅通");
        }
        initActionBar();
        mActionBar.setNavTitle("幸运走");
        mActionBar.setTextNavRight("分享");
        mLuckyPedometerView.initConfigData();
        // Lets the pedometer view push each new step count back through onStepChanged, which
        // recalculates today's income.
        mLuckyPedometerView.setOnStepChangedListener(this);
        if (mNetManager.checkNetwork()) {
            initHomePageData();
            getBottomBanner();
        }
        mRankFragments = new ArrayList<>();
        // Each fragment gets this activity as its load-complete listener so onComplete can resize
        // the pager once its rows are known.
        mRankFragments.add(LuckyPedometerRankListFragment_.builder().arg("RANK_TYPE", 0).build().setOnRankListLoadComplete(this));
        mRankFragments.add(LuckyPedometerRankListFragment_.builder().arg("RANK_TYPE", 1).build().setOnRankListLoadComplete(this));

        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), mRankFragments));

        // Both tab subtitles show yesterday's date as year.month.day without zero padding, because
        // the rank lists describe the previous day.
        String date = DateTime.now().minusDays(1).toString("yyyy.M.d");
        String[] tabTitle = new String[]{
                CommonUtility.formatString("|&nbsp;好友排行榜<br><small><small><small>&nbsp;&nbsp;&nbsp;&nbsp;", date, "</small></small></small>")
                , CommonUtility.formatString("|&nbsp;捡钱排行榜<br><small><small><small>&nbsp;&nbsp;&nbsp;&nbsp;", date, "</small></small></small>")};
        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        for (int i = 0; i < tabTitle.length; i++) {
            tabEntities.add(new TabEntity(tabTitle[i], 0, 0));
        }
        mCommonTabLayout.setTabData(tabEntities);
        mCommonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The guard and the matching one in scrollFinish keep tab selection and pager
                // swipes in sync without each change triggering the other again.
                if (mViewPager.getCurrentItem() != position) {
                    mViewPager.setCurrentItem(position);
                    if (position == 0) {
                        WApplication.mReport.saveOnClick(activity, new ActionInfo("10126", "1001", 332));
                        // The tab strip background is swapped to show which half is focused: left
                        // art for page 0, right art for page 1.
                        mCommonTabLayout.setBackgroundResource(R.drawable.bg_rank_tab_left_focus);
                    } else {
                        WApplication.mReport.saveOnClick(activity, new ActionInfo("10126", "1001", 333));
                        mCommonTabLayout.setBackgroundResource(R.drawable.bg_rank_tab_right_focus);
                    }
                    resetViewPagerHeight(position);
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        mIndicator.setPageColor(0x99ffffff);
        mIndicator.setStrokeColor(0x00000000);
        mIndicator.setFillColor(0xffffffff);
        mIndicator.setViewPager(this.mViewPager);
        mIndicator.setViewPagerScrollListener(new CirclePageIndicator.ViewPagerScrollListener() {
            @Override
            public void scrolling(int positionOffset, int prevPosition) {
            }

            @Override
            public void scrollFinish(int prevPosition) {
                // A finished swipe updates the tab, its background and the pager height the same
                // way a tab tap does, but without sending a report.
                if (mCommonTabLayout.getCurrentTab() != prevPosition) {
                    mCommonTabLayout.setCurrentTab(prevPosition);
                    if (prevPosition == 0) {
                        mCommonTabLayout.setBackgroundResource(R.drawable.bg_rank_tab_left_focus);
                    } else {
                        mCommonTabLayout.setBackgroundResource(R.drawable.bg_rank_tab_right_focus);
                    }
                    resetViewPagerHeight(prevPosition);
                }
            }
        });
        // Runs last, so the amounts are drawn once with whatever mConfig holds, which is usually
        // still null at this point because the config request has not returned.
        showPedometer();
    }

    // Shrinks the pager by one row height for each row missing from a full list of 5
    void resetViewPagerHeight(final int position) {
        // The cast relies on every entry in mRankFragments being a LuckyPedometerRankListFragment.
        int dataCount = ((LuckyPedometerRankListFragment) mRankFragments.get(position)).getDataCount();
        // The base height of 490dp fits five rows of 70dp; for example, two loaded rows give 490 -
        // 3 × 70 = 280dp. The value is written straight into the existing layout params.
        mViewPager.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.size_dp_490) - (5 - dataCount) * getResources().getDimensionPixelSize(R.dimen.size_dp_70);
    }

    void initHomePageData() {
        // The reply comes back to onSuccess under the tag request_1, which replaces mConfig.
        mRequestInterceptor.request(activity, "/weitang/steps_exchange/activity/home_config", NetUtility.getJSONGetMap(), activity, R.id.request_1);
    }

    void getBottomBanner() {
        // Uses the cached GET parameters, and the response is handled in this callback rather than
        // in onSuccess.
        Params params = NetUtility.getJSONCacheGetMap(activity)
                .params("tags", 19).params("role", 2);
        mRequestInterceptor.requestByHandler("/weitang/banners/users", params, new RequestHandler(activity, new HandlerCallback() {
            @Override
            public void onSuccess(Object successObject) {
                JSONObject remoteData = (JSONObject) successObject;

                JSONObject extendedProperties = remoteData.optJSONObject("extendedProperties");
                // The banner list is keyed by the formatted tag for 19, the same tag sent in the
                // request parameters.
                JSONArray bannersArray = extendedProperties.optJSONArray(BannerView.formatTag(19));
                if (CommonUtility.Utility.isNull(bannersArray)) {
                    return;
                }
                List<Banner> banners = CommonUtility.JSONObjectUtility.convertJSONArray2Array(bannersArray, Banner.class);
                if (banners.isEmpty()) {
                    return;
                }
                // Only the first banner is shown; the banner object is attached to the image view
                // so a later tap can read it back in onClick.
                CommonUtility.UIUtility.setObj2View(mImageBanner, banners.get(0));
                mImageBanner.loadImage(banners.get(0).getIcon());
            }
        }));
    }

    @Click({R.id.mLayoutBindXiaomi, R.id.mBtnGoExchange, R.id.mBtnGoGet, R.id.mImageBanner})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.mLayoutBindXiaomi:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10126", "1001", 305));
                BindingBraceletActivity_.intent(activity).start();
                break;
            case R.id.mBtnGoExchange:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10126", "1001", 217));
                WebViewHelpActivity.go2Page(activity, "兑换", "http://www.health-steps.example/webapp/base/index.php#walk/exchange");
                break;
            case R.id.mImageBanner:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10126", "1001", 107));
                Banner banner = (Banner) CommonUtility.UIUtility.getObjFromView(mImageBanner);
                DonutsHeaderView.bannerClick(activity, banner);
                break;
            case R.id.mBtnGoGet:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10126", "1001", 329));
                // The reply comes back to onSuccess under the tag request_3, where the claimed
                // amount is shown and added to the total.
                mRequestInterceptor.request(activity, "/weitang/steps_exchange/receive", NetUtility.getJSONPostMap(), activity, R.id.request_3);
                break;
            // The nav-right case is not in the @Click list; it is handled here when super.onClick
            // or another caller routes a nav-right click into this method. It passes this activity
            // as the share callback, so the chosen channel arrives in getShareTag.
            case R.id.ll_nav_right: {
                AlnedexCustomShareBoard.showImageUriShareBoard(activity
                        , this
                        , "http://stage.health-steps.example/byberes/lucky/lucky_pedometer_share.jpg"
                        , true
                        , false);
            }
            break;
        }
    }

    @Override
    public void onSuccess(EventTypeRequest eventTypeRequest) {
        super.onSuccess(eventTypeRequest);
        switch (eventTypeRequest.getTag()) {
            case R.id.request_1: {
                JSONObject remoteData = eventTypeRequest.getData();
                mConfig = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(remoteData.optJSONObject("domain"), Config.class);
                // When the config says the amount is not doubled, the double tag is greyed out and
                // its label changed; nothing here restores the colour if a later config turns
                // doubling on.
                if (!mConfig.isIsDouble()) {
                    mImageLuckyDoubleTag.setColorFilter(0xffbbbbbb);
                    mTextDouble.setText("未翻倍");
                }
                formatMoney(null);
                setYesterdayIncomeStatus();
            }
            break;
            case R.id.request_3:
                // A claim reply received before any config is loaded only triggers a config
                // reload, because the dialog and totals need yesterday's amount.
                if (mConfig == null) {
                    initHomePageData();
                    break;
                }
                if (mCongratulationsView == null) {
                    mCongratulationsView = CongratulationsView_.build(activity);
                }
                mCongratulationsView.setMoney(mConfig.getYesterdayAmount());
                mCongratulationsView.show();
                // Marking the config as exchanged makes setYesterdayIncomeStatus below disable the
                // claim button without waiting for a server reload.
                mConfig.setIsExchange(true);
                mConfig.setSumAmount((mConfig.getYesterdayAmount() + mConfig.getSumAmount()) * 100f);
                formatMoney(null);
                setYesterdayIncomeStatus();
                break;
        }
    }

    public void onEventMainThread(EventExchangeCompleted eventExchangeCompleted) {
        // A finished exchange elsewhere reloads the home config so the totals and button state on
        // this page are refreshed.
        initHomePageData();
    }

    /**
     * Applies the page colours and images, draws the amounts from the current config, then asks
     * the pedometer view to refresh its own step display.
     */
    void showPedometer() {

        mTextUnbindXiaomi.setText("绑定小米手环，使用小米计步数据");
        mTextUnbindXiaomi.setTextColor(0xffcb6604);
        mLayoutBindXiaomi.setBackgroundColor(0xfffdce4e);
        mImageLeftIcon.setImageResource(R.drawable.icon_to_pedometer_mi_yellow);
        mImageArrow.setImageResource(R.drawable.icon_arrow_yellow_right);
        mImageLuckyTop.setImageResource(R.drawable.bg_lucky_top);
        mImageLuckyCenter.setImageResource(R.drawable.bg_lucky_center);
        mScrollView.setBackgroundColor(0xff2edba3);
        formatMoney(null);
        mLuckyPedometerView.onResumeDoUpdate();
    }

    /**
     * A null step means no live count was passed in; the count then comes from today's stored step
     * preference, or is taken as 0 when getMiStatus() returns 1. Without a config, all three
     * amounts show 0.
     */
    void formatMoney(Integer step) {
        float todayTotalMoney = 0f, sumAmount = 0, yesterdayAmount = 0;
        if (!CommonUtility.Utility.isNull(mConfig)) {
            sumAmount = mConfig.getSumAmount();
            if (step == null) {
                if (mPatient.getMiStatus() != 1) {
                    step = CommonUtility.SharedPreferencesUtility.getInt(activity, PYConstants.getTodayPrefPedometerStepKey(), 0);
                } else {
                    step = 0;
                }
            }
            // Today's coins come from the exchange rate's steps and rate, divided by 100.
            todayTotalMoney = step / mConfig.getExchangeRate().getSteps() * mConfig.getExchangeRate().getRate() / 100f;
            // The cap of 1.5 is applied before doubling, so a doubled day can show at most 3.0 and
            // a normal day at most 1.5.
            if (todayTotalMoney > 1.5f) {
                todayTotalMoney = 1.5f;
            }
            if (mConfig.isIsDouble()) {
                todayTotalMoney *= 2;
            }
            yesterdayAmount = mConfig.getYesterdayAmount();
        }
        // All three amounts are rounded to one decimal place and shown as HTML with enlarged
        // figures.
        mTextTodayIncome.setText(Html.fromHtml(CommonUtility.formatString("<font color='#fc7f11'><big><big><big><big>"
                , CommonUtility.Utility.formatDouble(todayTotalMoney, 1), "</big></big></big></big> 币")));
        mTextTotalIncome.setText(Html.fromHtml(CommonUtility.formatString("<big><big><big><b>"
                , CommonUtility.Utility.formatDouble(sumAmount, 1), "</b></big></big></big> 币<br>您已累计捡到")));
        mTextYesterdayIncome.setText(Html.fromHtml(CommonUtility.formatString("<big><big><big><b>"
                , CommonUtility.Utility.formatDouble(yesterdayAmount, 1), "</b></big></big></big> 币<br>昨天共捡到")));
    }

    void setYesterdayIncomeStatus() {
        // The button is greyed and made unclickable once yesterday's amount is claimed or is zero;
        // no code path makes it clickable again, so it stays disabled until the activity is
        // rebuilt.
        if (mConfig.isIsExchange() || mConfig.getYesterdayAmount() == 0) {
            mEffectLayoutYesterdayIncome.setBgColor(new int[]{0xffe3e5e0, 0xffe3e5e0});
            mTextYesterdayIncome.setTextColor(0xffbbbbbb);
            mBtnGoGet.setBgColor(new int[]{0xffbbbbbb, 0xffbbbbbb});
            mBtnGoGet.setClickable(false);
            mBtnGoGet.setText("明日再领");
        }
    }

    @Override
    public void getShareTag(String shareTag) {
        // The "SWEET" tag shares to the in-app trends page, using a screenshot of the pedometer
        // layout. The other tags only record which channel was chosen.
        if (shareTag.equals("SWEET")) {
            // The layout must be visible before forward() captures it, otherwise the screenshot
            // would not show it; forward() hides it again afterwards.
            mLuckyPedometerLayout.setVisibility(View.VISIBLE);
            forward();
        } else if (shareTag.equals("QQ")) {
            WApplication.mReport.saveOnClick(activity, new ActionInfo("10126", "1001", 324));
        } else if (shareTag.equals("WEIXIN")) {
            WApplication.mReport.saveOnClick(activity, new ActionInfo("10126", "1001", 322));
        } else if (shareTag.equals("WEIXIN_CIRCLE")) {
            WApplication.mReport.saveOnClick(activity, new ActionInfo("10126", "1001", 323));
        } else if (shareTag.equals("SMS")) {
            WApplication.mReport.saveOnClick(activity, new ActionInfo("10126", "1001", 325));
        }

    }

    void forward() {
        // The screenshot is saved to a fresh image path, and that path is handed to the trends
        // page, which reads the file.
        String newTrendsShartImageUrl = CommonUtility.FileUtility.getUUIDImgPath();
        Bitmap shareImageBimtamp = CommonUtility.UIUtility.takeScreenShot(activity, mLuckyPedometerLayout);
        CommonUtility.ImageUtility.storeImage(newTrendsShartImageUrl, shareImageBimtamp);
        NewTrendsActivity_.intent(activity).mShareImagePath(newTrendsShartImageUrl).start();
        mLuckyPedometerLayout.setVisibility(View.INVISIBLE);
        WApplication.mReport.saveOnClick(activity, new ActionInfo("10126", "1001", 174));
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {

    }

    @Override
    public void onResult(SHARE_MEDIA platform) {

    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }

    @Override
    public void xiaoMiLogin() {

    }

    @Override
    public void onComplete(int rankType) {
        // Rank type 0 maps to page 0 and any other type to page 1, matching the order in
        // mRankFragments.
        int position = 0;
        if (rankType == 0) {
            position = 0;
        } else {
            position = 1;
        }
        // Only the page currently on screen resizes the pager; the other page's height is applied
        // later when a tab tap or swipe selects it.
        if (mViewPager.getCurrentItem() == position) {
            resetViewPagerHeight(position);
        }
    }

    @Override
    public void onStepChanged(int step) {
        formatMoney(step);
    }


    public void registerStepBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evdetec.patient.step");
        // Reads the "step" extra, defaulting to 0, and forwards it to the pedometer view, which
        // passes it back through onStepChanged; broadcasts are ignored once the view is gone.
        mStepBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int step = intent.getIntExtra("step", 0);
                if (mLuckyPedometerView == null) {
                    return;
                }
                mLuckyPedometerView.onStepChange(step);
            }
        };
        registerReceiver(mStepBroadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mStepBroadcastReceiver != null) {
            // Unregisters the receiver so broadcasts stop reaching a destroyed activity's views.
            unregisterReceiver(mStepBroadcastReceiver);
        }
    }
}
