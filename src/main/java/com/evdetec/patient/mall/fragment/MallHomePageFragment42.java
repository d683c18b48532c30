/*
 * Builds the mall home screen: a tab strip and pager with one child page per shop category behind
 * a leading "推荐" tab, plus badges for the cart and for a "more" menu. afterViews reads the
 * category to preselect and calls getAllData, which, when the network check passes, loads the
 * category list and sends the count requests. Count replies come back through onSuccess, keyed by
 * request tag, and fill the mMsgCount, mCouponCount and mOrderCount fields, which getAllCount sums
 * into the "more" badge. Event-bus handlers re-request counts after login, cart, coupon, order and
 * network changes, and each tab switch is reported and loads its page on first visit.
 */
package com.evdetec.patient.mall.fragment;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.MainActivity;
import com.evdetec.patient.R;
import com.evdetec.patient.WBaseFragment;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.event.EventTypeFlexibleBanner;
import com.evdetec.patient.mall.activity.MallGoodsSearchActivity_;
import com.evdetec.patient.mall.activity.MallShoppingCartActivity_;
import com.evdetec.patient.mall.entity.MallCategory;
import com.evdetec.patient.mall.event.EventCartGoodsNumber;
import com.evdetec.patient.mall.event.EventMallAllClassify;
import com.evdetec.patient.mall.event.EventMallAllClassifyClose;
import com.evdetec.patient.mall.view.AllClassifyView;
import com.evdetec.patient.mall.view.MallMoreView;
import com.alnedex.common.adapter.FragmentPagerAdapter;
import com.alnedex.common.event.EventTypeLoginOrLogout;
import com.alnedex.common.event.EventTypeNetWorkChange;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.view.FloatImageView;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.common.widget.tablayout.SlidingTabLayout;
import com.alnedex.pd.api.IShopService;
import com.alnedex.pd.db.entity.RequestRecord;
import com.alnedex.pd.entity.Banner;
import com.alnedex.pd.event.EventOrderCountUpdate;
import com.alnedex.pd.event.EventTypeKeFu;
import com.alnedex.pd.event.EventTypeOrderStatisticsCount;
import com.alnedex.pd.pay.entity.Coupon;
import com.alnedex.pd.pay.event.EventCouponAmount;
import com.alnedex.pd.utility.PDUtility;
import com.alnedex.py.view.DonutsHeaderView;
import com.alnedex.report.ActionInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 商城首页
 */
@EFragment(R.layout.fragment_home_page_42)
public class MallHomePageFragment42 extends WBaseFragment {

    @ViewById
    SlidingTabLayout mTabLayout;
    @ViewById
    ViewPager        mViewPager;
    @ViewById
    EffectColorButton mEffectBtnCart,mEffectBtnMore;
    @ViewById
    TextView         mTextAllClassify;
    @ViewById
    View             mViewAllClassify;
    @ViewById
    ImageLoaderView  mImageAllClassify;
    @ViewById
    AllClassifyView  mAllClassifyView;
    @ViewById
    MallMoreView mMallMoreView;
    /**
     * Tab titles handed to the adapter; cleared and refilled on every setViewPagerFragment call so
     * repeated category loads do not append duplicates.
     */
    List<String> title = new ArrayList<>();
    /**
     * Category list with a synthetic "推荐" entry (id -1) at index 0, so tab position i always maps
     * to element i.
     */
    ArrayList<MallCategory> mMallCategories = new ArrayList<>();
    /**
     * Set true only after getAllData passes the network check; the network-change handler reloads
     * only while this is still false.
     */
    boolean isNetOk;
    public static final String KEY_GOODS_CATEGORY = "KEY_GOODS_CATEGORY";
    /**
     * Category id whose tab is selected first; 0 means none, leaving the first tab selected.
     */
    public int mGoodsCategoryId=0;
    /**
     * The three parts of the "more" badge; each handler updates its own field and then calls
     * getAllCount.
     */
    int mMsgCount,mCouponCount,mOrderCount;
    private FloatImageView mFloatImageView;
    /**
     * Kept so a rebuild can detach the previous listener; otherwise every category reload would
     * add another listener and report each page switch again.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;
    @AfterViews
    void afterViews() {
        // getArguments() returns null when none were set, so this fragment must be created with an
        // arguments bundle.
        mGoodsCategoryId = this.getArguments().getInt(KEY_GOODS_CATEGORY,0);
        mApplication.putFilterKey(activity,R.id.mImageCar);//商品界面的免登陆取数据
        getAllData();
        // Replays the activity's current flexible-banner event so the float image can appear now
        // instead of waiting for the next event.
        if (activity instanceof MainActivity) {//成长悬浮框
            onEventMainThread(((MainActivity) activity).getEventTypeFlexible());
        }
    }

    void getAllData() {
        // When the check fails nothing is requested and isNetOk stays false, so a later connect
        // event triggers the load.
        if (NetManager_.getInstance_(activity).checkNetworkAndShowWhenUnAvailable()) {
            getCategoryList();
            getShoppingCartCount();
            getOrderStatisticsCount();
            getCouponCount();
            getXiaoBangUnreadCount();
            isNetOk = true;
        }
    }

    @Override
    @Click({R.id.mFlexMore ,R.id.mLayoutSearchGoods, R.id.mImageCar, R.id.mRelativeAllClassify})
    public void onClick(View v) {
        // When the login filter returns true the click is already dealt with and none of the cases
        // below run.
        if (mApplication.doFilterLogin(getContext(), v.getId(), true)) {
            return;
        }
        switch (v.getId()) {
            case R.id.mLayoutSearchGoods:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10053", "1003", 218));
                MallGoodsSearchActivity_.intent(activity).start();
                break;    //搜索商品按钮
            case R.id.mImageCar:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10053", "1003", 307));
                MallShoppingCartActivity_.intent(activity).start();//购物车按钮
                break;
            case R.id.mRelativeAllClassify:
                // Acts as a toggle; the header label, divider and up arrow shown in the else
                // branch are hidden again by the EventMallAllClassifyClose handler.
                if (mAllClassifyView.isShown()) {//全部分类按钮
                    mAllClassifyView.dismiss();
                } else {
                    WApplication.mReport.saveOnClick(activity, new ActionInfo("10053", "1002", 149));
                    mAllClassifyView.show();
                    mTextAllClassify.setVisibility(View.VISIBLE);
                    mViewAllClassify.setVisibility(View.VISIBLE);
                    mImageAllClassify.loadSVGDrawable(R.raw.icon_more_arrow_up);
                }
                break;
            case R.id.mFlexMore:
                if(mMallMoreView.isShown()){
                    mMallMoreView.dismiss();
                }else {
                    WApplication.mReport.saveOnClick(activity, new ActionInfo("10053", "1003", 106));
                    mMallMoreView.show();
                }
                break;
        }
    }

    @Override
    public void onSuccess(EventTypeRequest eventTypeRequest) {
        super.onSuccess(eventTypeRequest);
        switch (eventTypeRequest.getTag()) {
            case R.id.request_3:
                // optInt yields 0 when "domain" is missing, which hides the cart badge.
                int size = eventTypeRequest.getData().optInt("domain");
                if (size > 0) {
                    mEffectBtnCart.setVisibility(View.VISIBLE);
                    mEffectBtnCart.setText(CommonUtility.formatString(size));
                } else {
                    mEffectBtnCart.setVisibility(View.GONE);
                }
                break;
            case R.id.request_6:
                // Counts only coupons newer than the stored "couponMaxId"; with a stored 10 and
                // coupon ids 9, 11 and 12 the count is 2.
                List<Coupon> couponList = CommonUtility.JSONObjectUtility.convertJSONArray2Array(eventTypeRequest.getData().optJSONArray("itemList"), Coupon.class);
                int couponMaxId = CommonUtility.SharedPreferencesUtility.getInt(activity,"couponMaxId",0);
                int count = 0;
                for (Coupon coupon : couponList) {
                    if(coupon.getId()>couponMaxId){
                        count++;
                    }
                }
                mCouponCount = count;
                // Slot numbers used with mMallMoreView here: 1 messages, 2 unpaid orders, 3
                // coupons.
                mMallMoreView.setData(count, 3);
                getAllCount();
                break;
            case R.id.request_7:
                mOrderCount =  eventTypeRequest.getData().optJSONObject("domain").optInt("nonPaymentCount");
                mMallMoreView.setData(mOrderCount, 2);
                getAllCount();
                break;
            default:
                break;
        }
    }

    private void getCategoryList() {
        // dbCallback parses a stored result string and routes it through netCallback, so stored
        // and fresh responses are handled by the same code.
        RequestRecord.getRequestRecordByUrl(activity, "/weitang/shop/category/list", ServiceManager.createService(activity, IShopService.class).getShopCategoryList(), new RequestRecord.RequestRecordCallback<JSONObject>() {
            @Override
            public void dbCallback(RequestRecord requestRecord) {
                try {
                    JSONObject jsonObject = new JSONObject(requestRecord.getResult());
                    netCallback(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void netCallback(JSONObject jsonObject) {
                // Replaces the whole list, then inserts the recommended entry at index 0 so that
                // index 0 is the recommended tab in the pager, the titles and the classify view.
                mMallCategories = CommonUtility.JSONObjectUtility.convertJSONArray2Array(jsonObject.optJSONArray("itemList"), MallCategory.class);
                MallCategory mallCategory = new MallCategory();
                mallCategory.setId(-1);
                mallCategory.setTitle("推荐");
                mMallCategories.add(0, mallCategory);
                if (mMallCategories != null && !mMallCategories.isEmpty()) {
                    setViewPagerFragment();
                }
            }

            @Override
            public void alwaysRefresh(JSONObject jsonObject) {
            }
        });
    }

    private void getShoppingCartCount() {//购物车数量
        // Nothing is requested while logged out; the badge is cleared in onLoginOrLogout.
        if (!mUserUtility.isLogin()) {
        } else {
            Params params = NetUtility.getJSONGetMap();
            mRequestInterceptor.request(activity, "/weitang/shop/shopping_cart/count", params, this, R.id.request_3, false);
        }
    }

    public void getOrderStatisticsCount() {//订单数量
        if (!mUserUtility.isLogin()) {
            return;
        } else {
            mRequestInterceptor.request(activity, "/weitang/shop/order/statistics/count", NetUtility.getJSONGetMap(), this, R.id.request_7, false);
        }
    }

    public void getCouponCount() {//优惠券数量
        if (!mUserUtility.isLogin()) {
            return;
        }
        mRequestInterceptor.request(activity, "/weitang/coupon/patients/fetch_all", NetUtility.getJSONGetMap(), this, R.id.request_6, false);
    }

    public void getXiaoBangUnreadCount() { //小小棒的未读消息
        // Read locally with no request, so the message slot and total update at once.
        int unread = PDUtility.getXiaoBangUnreadCount(activity);
        mMallMoreView.setData(unread,1);
        mMsgCount = unread;
        getAllCount();
    }

    public void getAllCount() {//更多的总数量
        // For example 2 messages, 1 new coupon and 0 unpaid orders give a badge of "3"; a total of
        // 0 hides it.
        int num = mMsgCount + mCouponCount + mOrderCount;
        if (num==0) {
            mEffectBtnMore.setVisibility(View.GONE);
        } else {
            mEffectBtnMore.setText(CommonUtility.formatString(num));
            mEffectBtnMore.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(EventTypeNetWorkChange eventTypeNetWorkChange) {
        // Retries only if the first load was skipped; once isNetOk is true, later reconnects do
        // not reload.
        if (!isNetOk && eventTypeNetWorkChange.isConnect) {
            getAllData();
        }
    }

    public void goToAllGoodsFragment() {
        // Jumps to whatever category the list ends with.
        mTabLayout.setCurrentTab(mTabLayout.getTabCount() - 1);
    }

    /**
     * The recommended tab receives a null category; other tabs receive their MallCategory under
     * "CATEGORY".
     */
    private MallMainFragment getRecommendFragment(MallCategory mallCategory) {
        MallMainFragment fragment = MallMainFragment_.builder()
                .arg("CATEGORY", mallCategory)
                .build();
        return fragment;
    }
    public void setViewPagerFragment() {
        // One pass builds pages and titles and finds the tab to preselect; if mGoodsCategoryId is
        // 0 or matches no id, index stays 0, and with duplicate ids the last match wins.
        String[] mTitles = new String[mMallCategories.size()];
        title.clear();
        final List<Fragment> fragments = new ArrayList<Fragment>();
        int index = 0;
        for (int i = 0; i < mMallCategories.size(); i++) {
            int id = mMallCategories.get(i).getId();
            if (id == -1) {
                fragments.add(getRecommendFragment(null));
            }else{
                fragments.add(getRecommendFragment(mMallCategories.get(i)));
            }
            title.add(mMallCategories.get(i).getTitle());
            mTitles[i] = mMallCategories.get(i).getTitle();
            if (mGoodsCategoryId != 0) {
                if (mGoodsCategoryId == id) {
                    index = i;
                }
            }
        }
        mAllClassifyView.setData(mMallCategories);
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager(), title, fragments);
        mViewPager.setAdapter(adapter);
        // Keeps every page alive so the fragments list entries stay the live pages cast in
        // onPageSelected.
        mViewPager.setOffscreenPageLimit(mMallCategories.size());
        if (mPageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is the recommended tab; a category with id 0 is reported as the
                // all-classify tab, and any other as a category tab carrying its id.
                if (position == 0) {
                    WApplication.mReport.saveOnClick(activity, new ActionInfo("10053", "1002", 204));//推荐栏按钮
                } else if(mMallCategories.get(position).getId() == 0){
                    WApplication.mReport.saveOnClick(activity, new ActionInfo("10053", "1002", 221));//全部分类按钮
                }else {
                    WApplication.mReport.saveOnClick(activity, new ActionInfo("10053", "1002", 301, CommonUtility.formatString(mMallCategories.get(position).getId())));//大分类栏按钮
                }
                // The recommended page is skipped; other pages get their category id and refresh
                // only while getIsComplete is false, so data loads on first visit.
                if(position>0){
                    MallMainFragment mallMainFragment = (MallMainFragment) fragments.get(position);
                    mallMainFragment.setCategoryId(mMallCategories.get(position).getId());
                    boolean isInIt =  mallMainFragment.getIsComplete();
                    if(!isInIt){
                        mallMainFragment.refreshData();
                    }
                }
                // Keeps the all-classify panel's highlighted item in step with the pager.
                mAllClassifyView.setSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        mTabLayout.setViewPager(mViewPager, mTitles);
        // Must follow setViewPager so the tabs exist; selects the tab found for mGoodsCategoryId.
        mTabLayout.setCurrentTab(index);
    }



    public void onEvent(EventMallAllClassify eventMallAllClassify) {
        // The event's id is used directly as a tab position, unlike setCurrentClassify, which maps
        // a category id to its position.
        mTabLayout.setCurrentTab(eventMallAllClassify.getId());
    }

    public void setCurrentClassify(int id) {
        // Same mapping as setViewPagerFragment: id 0 or an unknown id selects tab 0.
        int index = 0;
        for (int i = 0; i < mMallCategories.size(); i++) {
            int goodID = mMallCategories.get(i).getId();
            if (id != 0) {
                if (id == goodID) {
                    index = i;
                }
            }
        }
        mTabLayout.setCurrentTab(index);
    }

    public void onEvent(EventMallAllClassifyClose eventMallAllClassifyClose) {
        mTextAllClassify.setVisibility(View.GONE);
        mViewAllClassify.setVisibility(View.GONE);
        mImageAllClassify.loadSVGDrawable(R.raw.icon_more_arrow_down);
    }

    public void onEvent(EventCartGoodsNumber eventCartGoodsNumber) {
        getShoppingCartCount();
    }

    public void onEvent(EventOrderCountUpdate eventOrderCountUpdate) {//刷新订单数量
        getOrderStatisticsCount();
    }

    public void onEvent(EventTypeOrderStatisticsCount eventTypeOrderStatisticsCount) {
        // Re-requests the order count 200 ms later through a Handler created on the event's
        // delivery thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getOrderStatisticsCount();
            }
        },200);//延时刷新订单数量
    }

    public void onEvent(EventCouponAmount eventCouponAmount) { //刷新优惠券数量
        getCouponCount();
    }

    public void onEventMainThread(EventTypeKeFu eventTypeKeFu) {//通知刷新小小棒的未读信息
        getXiaoBangUnreadCount();
    }

    public void onEvent(EventTypeNetWorkChange eventTypeNetWorkChange) {
        // Only logs; reloading is done by the main-thread network handler.
        Log.d("网络状况===",eventTypeNetWorkChange.isConnect+"==="+eventTypeNetWorkChange.netType);
    }

    public void onEventMainThread(EventTypeFlexibleBanner eventTypeFlexibleBanner) {//成长悬浮框
        // The float image is created once; later events do nothing after it exists, and if
        // MainActivity has no banner 6 a later event can try again.
        if (CommonUtility.Utility.isNull(mFloatImageView)){
            Banner banner = ((MainActivity)getActivity()).getFlexibleBanner(6);
            if(!CommonUtility.Utility.isNull(banner)) {
                mFloatImageView = new FloatImageView(activity);
                mFloatImageView.setBannerPic(banner.getIcon(), banner.getIsRandom(),
                        banner.getLocation(), banner.getUrl());
                mFloatImageView.setOnImageClickListener(new FloatImageView.OnImageClickListener() {
                    @Override
                    public void onImageClick(String iconUrl) {
                        // Opens the banner's target and then reports the click with the banner id.
                        DonutsHeaderView.bannerClick(activity,banner);
                        WApplication.mReport.saveOnClick(activity,
                                new ActionInfo("10009", "1001",
                                138, CommonUtility.formatString(banner.getId())));
                    }
                });
                // Adds the float image to this fragment's root view.
                CommonUtility.UIUtility.addView(getView(),mFloatImageView,0,false,false);
            }
        }
    }

    @Override
    public void onLoginOrLogout(EventTypeLoginOrLogout eventTypeLoginOrLogout) {
        super.onLoginOrLogout(eventTypeLoginOrLogout);
        // Logout hides both badges and zeroes the coupon and order counts and slots; mMsgCount is
        // not reset.
        if (!eventTypeLoginOrLogout.isLogin()) {
            mEffectBtnCart.setVisibility(View.GONE);
            mEffectBtnMore.setVisibility(View.GONE);
            mCouponCount = 0;
            mOrderCount = 0;
            mMallMoreView.setData(0, 2);
            mMallMoreView.setData(0, 3);
            mMallMoreView.setData(0, 1);
        }else {
            // Login re-requests the cart, coupon and order counts; the replies refresh the badges
            // through onSuccess.
            getShoppingCartCount();//登录后刷新购物车、优惠券和订单数量
            getCouponCount();
            getOrderStatisticsCount();
        }
    }

}
