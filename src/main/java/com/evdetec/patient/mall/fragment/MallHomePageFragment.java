/*
 * Builds the mall home screen from a banner, five recommendation images, a scrolling notice, a
 * cart badge and a tabbed pager with one product page per category. afterViews fires four
 * requests, and onSuccess sends each reply by its request tag to the view it fills; the category
 * reply rebuilds the pager through setViewPagerFragment. A scroll listener fades in the top
 * navigation bar and swaps its icons as the content scrolls, keeping that state in isAlpha1. Login
 * changes and cart events refresh or hide the cart badge, and most clicks log an ActionInfo before
 * opening their target screen.
 */
package com.evdetec.patient.mall.fragment;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evdetec.patient.MainActivity;
import com.evdetec.patient.R;
import com.evdetec.patient.WBaseFragment;
import com.evdetec.patient.access.LoginActivity_;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.chat.activity.KeFuActivity_;
import com.evdetec.patient.event.EventTypeFlexibleBanner;
import com.evdetec.patient.infocenter.view.InfoCenterView;
import com.evdetec.patient.mall.activity.MallGoodsSearchActivity_;
import com.evdetec.patient.mall.activity.MallShoppingCartActivity_;
import com.evdetec.patient.mall.entity.MallCategory;
import com.evdetec.patient.mall.entity.MallNotices;
import com.evdetec.patient.mall.event.EventCartGoodsNumber;
import com.evdetec.patient.personal.activity.AllOrdersActivity_;
import com.evdetec.patient.views.CustomTextView;
import com.alnedex.common.adapter.FragmentPagerAdapter;
import com.alnedex.common.event.EventTypeLoginOrLogout;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.view.FloatImageView;
import com.alnedex.common.widget.banner.BannerView;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.image.ImageLoaderView;
import com.alnedex.common.widget.scrollablelayout.ScrollableHelper;
import com.alnedex.common.widget.scrollablelayout.ScrollableLayout;
import com.alnedex.common.widget.tablayout.SlidingTabLayout;
import com.alnedex.pd.activity.WebViewHelpActivity;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.entity.Banner;
import com.alnedex.pd.pay.activity.MyCouponActivity_;
import com.alnedex.py.chat.activity.XiaoBangActivity_;
import com.alnedex.py.view.DonutsHeaderView;
import com.alnedex.report.ActionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.ViewsById;
import org.json.JSONArray;
import org.json.JSONObject;

@EFragment(R.layout.fragment_mall_home_page)
public class MallHomePageFragment extends WBaseFragment implements ViewPager.OnPageChangeListener, BannerView.IBannerClickCallback, InfoCenterView.OnClickReport {

    /**
     * Argument key for the category id to preselect; afterViews reads it with 0 as the default.
     */
    public static final String KEY_GOODS_CATEGORY = "KEY_GOODS_CATEGORY";
    @ViewById
    com.alnedex.pd.view.BannerView mBannerView;
    @ViewById
    ViewPager   mViewPager;
    @ViewById
    SlidingTabLayout    mTabLayout;
    @ViewById
    ScrollableLayout    mScrollableLayout;
    @ViewById
    ImageLoaderView     mImageCar;
    @ViewById
    EffectColorButton   mEffectBtnCart;
    @ViewById
    TextView            mTextSearch;
    @ViewById
    View                mLinearBack;
    @ViewById
    ImageLoaderView     mImageLoaderSearch;
    @ViewById
    View                mViewNav;
    @ViewById
    View                mLayoutNotification;
    @ViewById
    CustomTextView      mTextNotification;
    /**
     * The five recommendation images in layout order. onSuccess fills them by index from the
     * banner reply, and onRecommendClick reads the Banner stored on each one.
     */
    @ViewsById({R.id.mImageOne, R.id.mImageTwo, R.id.mImageThree, R.id.mImageFour, R.id.mImageFive})
    List<ImageLoaderView> mAlnedexRecommend;
    /**
     * Floating banner view, which onEventMainThread creates at most once.
     */
    private FloatImageView mFloatImageView;

    /**
     * Categories shown as tabs. After the category reply, index 0 holds the synthetic entry with
     * id -1.
     */
    List<MallCategory> mMallCategories = new ArrayList<>();
    /**
     * Tab titles handed to the pager adapter, cleared and refilled on every setViewPagerFragment
     * call.
     */
    List<String> title = new ArrayList<>();
    /**
     * Kept so that a rebuilt pager can drop the previous listener before it adds a new one.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;
    /**
     * Category id to preselect. A value of 0 means none, so the first tab stays selected and no
     * scroll happens.
     */
    public int mGoodsCategoryId = 0;
    /**
     * True while the navigation bar is tinted with dark icons, false while it is transparent with
     * white icons.
     */
    private boolean isAlpha1 = false;

    @AfterViews
    void afterViews() {
        // getArguments() must not be null here. A missing key gives 0, which means no preselected
        // category.
        mGoodsCategoryId = getArguments().getInt(KEY_GOODS_CATEGORY, 0);
        mBannerView.setBannerClickCallback(this);
        // Each request below carries a tag that onSuccess switches on: request_1 for categories,
        // request_3 for the cart count, request_4 for recommendations and request_5 for the
        // notice.
        getCategoryList();
        mBannerView.setBannerType(24);
        mBannerView.freshBanner();
        getShoppingCartCount();
        getAdvertising();
        getNotices(1);
        // Registers the orders button for login filtering. onClick asks doFilterLogin first and
        // returns early when it reports true.
        mApplication.putFilterKey(activity, R.id.ll_nav_right);
        // When hosted in MainActivity, the fragment attaches the floating banner at once and hides
        // the back link.
        if (activity instanceof MainActivity) {
            onEventMainThread(((MainActivity) activity).getEventTypeFlexible());
            mLinearBack.setVisibility(View.GONE);
        }
        mScrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // The scroll offset falls into three bands. Below 30dp the bar resets to
                // transparent with white icons, but only if it was tinted. From 30dp to 100dp it
                // switches to dark icons once and its alpha grows linearly. Beyond 100dp it is
                // pinned at 0.9 once tinted.
                if(isAlpha1 && currentY < getResources().getDimensionPixelSize(R.dimen.size_dp_30)) {
                    mViewNav.setAlpha(0);
                    mImageLoaderSearch.loadSVGDrawable(R.raw.icon_search_white);
                    mImageCar.loadSVGDrawable(R.raw.icon_cart_white);
                    mTextSearch.setTextColor(Color.WHITE);
                    isAlpha1 = false;
                }else if(currentY <= getResources().getDimensionPixelSize(R.dimen.size_dp_100) && currentY >= getResources().getDimensionPixelSize(R.dimen.size_dp_30)){
                    if (!isAlpha1){
                        mImageLoaderSearch.loadSVGDrawable(R.raw.icon_sns_search);
                        mImageCar.loadSVGDrawable(R.raw.icon_cart_black);
                        mTextSearch.setTextColor(Color.BLACK);
                    }
                    // Alpha is currentY divided by the 100dp size, times 0.9. For example, with
                    // that size at 300 px and currentY at 150, alpha is 150 / 300 * 0.9 = 0.45,
                    // and it reaches 0.9 at the upper bound.
                    mViewNav.setAlpha((currentY * 1.0f) / getResources().getDimensionPixelSize(R.dimen.size_dp_100) * 0.9f);
                    isAlpha1 = true;
                }else{
                    if (isAlpha1) {
                        mViewNav.setAlpha(0.9f);
                    }
                }
            }
        });
        // The top offset is the 50dp dimension plus one pixel.
        mScrollableLayout.setOffsetTop(getResources().getDimensionPixelSize(R.dimen.size_dp_50) + 1);
    }

    private void getCategoryList() {
        HashMap<String, Object> params = NetUtility.getJSONGetMap();
        mRequestInterceptor.request(activity, "/weitang/shop/category/list", params, this, R.id.request_1, false);
    }

    private void getShoppingCartCount() {
        // Skipped while logged out; onLoginOrLogout calls this again after login.
        if (mUserUtility.isLogin()) {
            Params params = NetUtility.getJSONGetMap();
            mRequestInterceptor.request(activity, "/weitang/shop/shopping_cart/count", params, this, R.id.request_3);
        }
    }

    private void getAdvertising() {
        Params params = NetUtility.getJSONCacheGetMapNoErrorTip(this);
        // Requests banners under a tag string formatted from 20 with role 2. onSuccess looks them
        // up under BannerView.formatTag(20).
        params.params("tags", CommonUtility.formatString(20)).params("role", 2);
        mRequestInterceptor.request(activity, "/weitang/banners/users", params, this, R.id.request_4);
    }

    private void getNotices(int type) {
        // Cached request with a lifetime argument of 20 * 60 * 1000 = 1,200,000, which is twenty
        // minutes if read as milliseconds.
        Params params = NetUtility.getJSONCacheGetMap(20 * 60 * 1000);
        // The report URL keeps the unformatted path template, while the request itself fills in
        // type; for example, 1 gives /weitang/notices/detail/1.
        NetUtility.addReportUrl(params, "/weitang/notices/detail/%s");
        mRequestInterceptor.request(activity, String.format("/weitang/notices/detail/%s", type), params, this, R.id.request_5);
    }

    @Override
    public void onSuccess(EventTypeRequest eventTypeRequest) {
        super.onSuccess(eventTypeRequest);
        switch (eventTypeRequest.getTag()) {
            case R.id.request_1:
                // Converts itemList, then prepends a synthetic category with id -1, which
                // setViewPagerFragment turns into a page with a null category.
                mMallCategories = CommonUtility.JSONObjectUtility.convertJSONArray2Array(eventTypeRequest.getData().optJSONArray("itemList"), MallCategory.class);
                MallCategory mallCategory = new MallCategory();
                mallCategory.setId(-1);
                mallCategory.setTitle("爆款");
                mMallCategories.add(0, mallCategory);
                if (mMallCategories != null && !mMallCategories.isEmpty()) {
                    setViewPagerFragment();
                }
                break;
            case R.id.request_3:
                // The count comes from the domain field. For example, 3 shows a badge reading 3,
                // while 0 or a missing field hides the badge.
                int count = eventTypeRequest.getData().optInt("domain");
                if (count > 0) {
                    mEffectBtnCart.setVisibility(View.VISIBLE);
                    mEffectBtnCart.setText(CommonUtility.formatString(count));
                } else {
                    mEffectBtnCart.setVisibility(View.GONE);
                }
                break;
            case R.id.request_4:
                JSONObject extendedProperties = eventTypeRequest.getData().optJSONObject("extendedProperties");
                // A missing extendedProperties object or tag array leaves the five images
                // untouched.
                JSONArray bannersRecommend = extendedProperties == null ? null : extendedProperties.optJSONArray(com.alnedex.pd.view.BannerView.formatTag(20));
                if (CommonUtility.Utility.isNull(bannersRecommend)) {
                    return;
                }
                List<Banner> tempBanner = CommonUtility.JSONObjectUtility.convertJSONArray2Array(bannersRecommend, Banner.class);

                // Each banner fills the view at the same index. The response must hold at most
                // five entries, one per view in mAlnedexRecommend.
                for (int i = 0; i < tempBanner.size(); i++) {
                    Banner banner = tempBanner.get(i);
                    mAlnedexRecommend.get(i).loadImage(banner.getIcon());
                    // Stores the banner on its view so that onRecommendClick can read it back.
                    CommonUtility.UIUtility.setObj2View(mAlnedexRecommend.get(i), banner);
                }
                break;
            case R.id.request_5:
                MallNotices mallNotices = null;
                // A conversion failure leaves mallNotices null, which hides the notice bar just as
                // empty content does.
                try {
                    mallNotices = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(eventTypeRequest.getData().optJSONObject("domain"), MallNotices.class);
                } catch (Exception e1) {
                }

                if (mallNotices == null || CommonUtility.Utility.isNull(mallNotices.getContent())) {
                    mLayoutNotification.setVisibility(View.GONE);
                } else {
                    mTextNotification.setText(mallNotices.getContent());
                    mTextNotification.initData(getActivity().getWindowManager());
                    mTextNotification.startScroll();
                    mTextNotification.setEnabled(false);
                    mLayoutNotification.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    public void onEvent(EventCartGoodsNumber eventCartGoodsNumber) {
        // Any cart change re-requests the count; the request is skipped while logged out.
        getShoppingCartCount();
    }

    public void goToAllGoodsFragment() {
        // Selects the last tab through getTabCount() - 1; for example, tab index 4 when there are
        // five tabs.
        mTabLayout.setCurrentTab(mTabLayout.getTabCount() - 1);
    }


    /**
     * Rebuilds the pager from mMallCategories, with one MallMainFragment per category and a null
     * category for the id -1 entry, and collects the titles and the tab index to preselect.
     * onSuccess calls it only with a non-empty list, because fragments.get(index) needs at least
     * one page.
     */
    public void setViewPagerFragment() {
        int index = 0;
        String[] mTitles = new String[mMallCategories.size()];
        final List<Fragment> fragments = new ArrayList<>();
        title.clear();
        for (int i = 0; i < mMallCategories.size(); i++) {
            int id = mMallCategories.get(i).getId();
            if (id == -1) {
                fragments.add(getRecommendFragment(null));
            } else {
                fragments.add(getRecommendFragment(mMallCategories.get(i)));
            }
            title.add(mMallCategories.get(i).getTitle());
            mTitles[i] = mMallCategories.get(i).getTitle();
            // Picks the tab whose id matches mGoodsCategoryId. For example, ids [-1, 3, 7] with a
            // target of 7 give index 2, and an unmatched id leaves index 0.
            if (mGoodsCategoryId != 0) {
                if (mGoodsCategoryId == id) {
                    index = i;
                }
            }
        }

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager(), title, fragments);
        mViewPager.setAdapter(adapter);
        // The limit equals the page count, so every category page stays within the retained
        // offscreen range.
        mViewPager.setOffscreenPageLimit(mMallCategories.size());
        // Removing the previous listener stops repeated rebuilds from stacking listeners that hold
        // old fragment lists.
        if (mPageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager.addOnPageChangeListener(mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Every page fragment is cast to ScrollableContainer, so the scrollable layout
                // follows the selected page's content.
                mScrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragments.get(position));
                // Position 0 holds the id -1 page and is not refreshed here. Other pages get their
                // category id and load data only if they have not finished loading.
                if (position > 0) {
                    MallMainFragment mallMainFragment = (MallMainFragment) fragments.get(position);
                    mallMainFragment.setCategoryId(mMallCategories.get(position).getId());
                    if (!mallMainFragment.getIsComplete()) {
                        mallMainFragment.refreshData();
                    }
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Titles are passed explicitly, and setCurrentTab then moves to the preselected index.
        mTabLayout.setViewPager(mViewPager, mTitles);
        mTabLayout.setCurrentTab(index);

        mScrollableLayout.requestLayout();
        // Points the scroll helper at the page that is selected at first.
        mScrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragments.get(index));
        // With a preselected category, the layout scrolls to the y position of the tab strip.
        if (mGoodsCategoryId != 0) {
            mScrollableLayout.scrollTo(0, (int) mTabLayout.getY());
        }
    }

    /**
     * The fragment's own pager callbacks are empty; the pager reacts through the listener added in
     * setViewPagerFragment.
     */
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    @Click({R.id.mEffectRelativeCart, R.id.ll_nav_right, R.id.mLayoutSearchGoods, R.id.mLinearMyOrders, R.id.mLinearCoupon, R.id.mLinearXb, R.id.mLinearPaper})
    public void onClick(View v) {
        // Login-gated ids stop here when doFilterLogin returns true. Otherwise the base handler
        // runs before the click is reported and its screen opens.
        if (mApplication.doFilterLogin(activity, v.getId())) return;
        super.onClick(v);
        switch (v.getId()) {
            case R.id.mEffectRelativeCart:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10053", "1003", 307));
                MallShoppingCartActivity_.intent(activity).start();
                break;
            case R.id.ll_nav_right:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10053", "1003", 150));
                AllOrdersActivity_.intent(activity).start();
                break;
            case R.id.mLayoutSearchGoods:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10053", "1003", 218));
                MallGoodsSearchActivity_.intent(activity).start();
                break;
            case R.id.mLinearMyOrders:
                AllOrdersActivity_.intent(activity).start();
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10053", "1003", 150));
                break;
            case R.id.mLinearCoupon:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10053", "1003", 116));
                MyCouponActivity_.intent(activity).start();
                break;
            case R.id.mLinearXb:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10053", "1003", 112));
                // 101 is not 99, so a logged-in user goes to KeFuActivity_.
                goToXb(101L);
                break;
            case R.id.mLinearPaper:
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10053", "1003", 343));
                WebViewHelpActivity.go2Page(activity, "试纸包月", "http://www.shop.example/m/help/redirect.php?code=shizhibaoyue");
                break;
            case R.id.mLinearBack:
                activity.finish();
                break;
        }
    }

    /**
     * Logged-out users go to the login screen. When logged in, only ID 99 selects the chat-thread
     * intent built with ChatThreadEntity, and any other ID starts KeFuActivity_.
     */
    private void goToXb(long keFuEaseMobID) {
        if (mUserUtility.isLogin()) {
            if (keFuEaseMobID == 99L) {
                XiaoBangActivity_.intent(activity).mChatThreadEntity(
                        ChatThreadEntity.getChatThreadEntity(activity, keFuEaseMobID, "泵小帮"));
            } else {
                KeFuActivity_.intent(activity).start();
            }
        } else {
            LoginActivity_.intent(activity).start();
        }
    }

    private MallMainFragment getRecommendFragment(MallCategory mallCategory) {
        // Passes the category under the argument CATEGORY; a null category marks the id -1 page.
        return MallMainFragment_.builder().arg("CATEGORY", mallCategory).build();
    }

    //精选商品
    @Click({R.id.mImageOne, R.id.mImageTwo, R.id.mImageThree, R.id.mImageFour, R.id.mImageFive})
    void onRecommendClick(View view) {
        Banner banner = (Banner) CommonUtility.UIUtility.getObjFromView(view);
        // A view with no stored banner gives null, and the click is then ignored.
        if (banner != null) {
            getCallback(banner);
            WApplication.mReport.saveOnClick(activity, new ActionInfo("10053", "1004", 107, CommonUtility.formatString(banner.getId())));
        }
    }

    @Override
    public void getCallback(Object o) {
        // Serves as the BannerView click callback and also handles onRecommendClick; both open the
        // banner through DonutsHeaderView.bannerClick.
        Banner banner = (Banner) o;
        DonutsHeaderView.bannerClick(activity, banner);
    }

    @Override
    public void getClickReport() {
        WApplication.mReport.saveOnClick(activity, new ActionInfo("10053", "1003", 124));
    }

    public void onEventMainThread(EventTypeFlexibleBanner event) {
        // Creates the floating banner only while mFloatImageView is null, so repeated events and
        // unhides add at most one view. The banner comes from slot 6 of the host's flexible
        // banners, nothing is added when that slot is empty, and getActivity() must be a
        // MainActivity.
        if (CommonUtility.Utility.isNull(mFloatImageView)) {
            final Banner banner = ((MainActivity) getActivity()).getFlexibleBanner(6);
            if (!CommonUtility.Utility.isNull(banner)) {
                mFloatImageView = new FloatImageView(activity);
                mFloatImageView.setBannerPic(banner.getIcon(), banner.getIsRandom(), banner.getLocation(), banner.getUrl());
                mFloatImageView.setOnImageClickListener(new FloatImageView.OnImageClickListener() {
                    @Override
                    public void onImageClick(String mUrl) {
                        DonutsHeaderView.bannerClick(activity, banner);
                        WApplication.mReport.saveOnClick(activity, new ActionInfo("10009", "1001", 138,
                                CommonUtility.formatString(banner.getId())));
                    }
                });
                // Adds the floating view to the fragment's root view at index 0.
                CommonUtility.UIUtility.addView(getView(), mFloatImageView, 0, false, false);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (activity instanceof MainActivity) {
            // Becoming visible again retries the floating banner, and the null check keeps it to a
            // single view.
            if (!hidden) {
                onEventMainThread(((MainActivity) activity).getEventTypeFlexible());
            }
        }
    }
    @Override
    public void onLoginOrLogout(EventTypeLoginOrLogout eventTypeLoginOrLogout) {
        super.onLoginOrLogout(eventTypeLoginOrLogout);
        // Login fetches the cart count, while logout hides the badge without any request.
        if (eventTypeLoginOrLogout.isLogin()) {
            getShoppingCartCount();
        } else {
            mEffectBtnCart.setVisibility(View.GONE);
        }
    }
}
