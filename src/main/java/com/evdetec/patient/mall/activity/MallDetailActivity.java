/*
 * Shows one mall product across three swipeable pages (a summary page, a detail page and a reviews
 * page) and drives the bottom buy-now and add-to-cart buttons, the cart badge, customer-service
 * chat and sharing. afterViews fetches the full product by id. When that request succeeds,
 * onSuccess replaces mMallGoods with the server copy, sets the button state through initBottomBtn
 * and builds the pages. Clicks branch on mIsOnsale and mIsAmount, which only initBottomBtn sets.
 * Each network call is matched to its result in onSuccess by its R.id.request_* tag.
 */
package com.evdetec.patient.mall.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evdetec.patient.R;
import com.evdetec.patient.WBaseActivity;
import com.evdetec.patient.access.LoginActivity_;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.chat.activity.KeFuActivity_;
import com.evdetec.patient.mall.event.EventCartGoodsNumber;
import com.evdetec.patient.mall.event.EventSaleRemind;
import com.evdetec.patient.mall.fragment.MallGoodsContainerFragment_;
import com.evdetec.patient.mall.fragment.MallGoodsDetailFragment_;
import com.evdetec.patient.mall.fragment.MallGoodsEvaluateFragment_;
import com.evdetec.patient.mall.view.MallBuyNowDialog;
import com.evdetec.patient.mall.view.MallBuyNowDialog_;
import com.evdetec.patient.mall.view.MallCartIconView;
import com.evdetec.patient.order.activity.SureOrderActivity_;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.alnedex.common.adapter.FragmentPagerAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.utility.CommonUtility.Utility;
import com.alnedex.common.widget.banner.DragListener;
import com.alnedex.common.widget.effect.button.EffectColorButton;
import com.alnedex.common.widget.tablayout.CommonTabLayout;
import com.alnedex.common.widget.tablayout.entity.TabEntity;
import com.alnedex.common.widget.tablayout.listener.CustomTabEntity;
import com.alnedex.common.widget.tablayout.listener.OnTabSelectListener;
import com.alnedex.pd.application.PDApplication;
import com.alnedex.pd.chat.entity.ChatThreadEntity;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.pd.mall.MallGoodsSpecifications;
import com.alnedex.pd.mall.MallMessage;
import com.alnedex.pd.sns.activity.NewTrendsActivity_;
import com.alnedex.py.chat.activity.XiaoBangActivity_;
import com.alnedex.report.ActionInfo;
import com.alnedex.share.callback.ShareCallBack;
import com.alnedex.share.widget.AlnedexCustomShareBoard;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * The activity is also the buy-now dialog's listener (onData), the share board's callback
 * (getShareTag) and the pager's drag listener, so it must be alive while any of those are shown.
 */
@EActivity(R.layout.activity_mall_detail)
public class MallDetailActivity extends WBaseActivity implements MallBuyNowDialog.SureBuyListener, ShareCallBack, DragListener {

    @ViewById
    EffectColorButton mEffectBtnAddCart, mEffectBtnBuyNow;
    @ViewById
    ViewPager mViewPager;
    @ViewById
    CommonTabLayout mTabLayout;
    @ViewById
    MallCartIconView mMallCartIconView;

    /**
     * Starts as the product passed in by the launcher and is replaced by the server copy once the
     * detail request succeeds; most handlers read it without a null check.
     */
    @Extra
    public MallGoods mMallGoods;
    /**
     * Holds the second page so the detail fragment can be referenced after the pager is built.
     */
    Fragment mMallGoodsDetailFragment = null;

    /**
     * Filled from the first goods-limit entry of the fetched product; it stays 0 when the product
     * has no limits.
     */
    int mLimitCount = 0;
    /**
     * These defaults are overwritten in afterViews by the resource array, which also sets the tab
     * count, the adapter titles and the offscreen limit.
     */
    private String[] mTitles = {"简介", "详情", "评价"};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * True when the product, or the sum over its specifications, has stock; it decides between the
     * buy and add-to-cart flows and the restock-reminder flow.
     */
    private boolean mIsAmount = false;
    /**
     * Mirrors the product's isOnsale flag (1 sets it true, 0 false); any other value leaves the
     * previous state.
     */
    private boolean mIsOnsale = false;

    @AfterViews
    void afterViews() {
        // mPatient is read later by the buy-now click to check for a mobile number.
        mPatient = mUserUtility.getUserEntity();

        // The view ids registered here are the ones that doFilterLogin is asked about in onClick.
        mApplication.putFilterKey(activity, R.id.mMallCartIconView);
        mApplication.putFilterKey(activity, R.id.mEffectBtnBuyNow);
        mApplication.putFilterKey(activity, R.id.mEffectBtnAddCart);
        mApplication.putFilterKey(activity, R.id.mImageShare);

        // The cart badge is only requested for a logged-in user; later refreshes come through the
        // EventCartGoodsNumber handler.
        if (mUserUtility.isLogin()) getShoppingCartCount();

        // With a product, its full record is fetched and the pages are built later in onSuccess.
        // Without one, initBottomBtn returns at once, so no pages are ever built.
        if (!Utility.isNull(mMallGoods)) {
            getGoodsDetail(mMallGoods.getId());
        } else {
            initBottomBtn(mMallGoods);
        }

        // This must run before the detail request succeeds, because setViewPagerFragment uses
        // mTitles for the page titles and the offscreen limit.
        mTitles = this.getResources().getStringArray(R.array.mall_detail_tab_title);

        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i]));
        }
        mTabLayout.setTabData(mTabEntities);
        // Tab selection moves the pager, and the page listener added in setViewPagerFragment moves
        // the tab back, so the two stay in step in both directions.
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    /**
     * One handler serves every bottom and header control; the base class sees the click first.
     */
    @Override
    @Click({2131690165, 2131690167, 2131690171, 2131690170, 2131690169, 2131690168})
    public void onClick(View view) {
        super.onClick(view);
        // Handling stops here whenever doFilterLogin returns true for this view id.
        if (mApplication.doFilterLogin(activity, view.getId(), false)) return;
        switch (view.getId()) {

            case R.id.mEffectBtnBuyNow://立即购买
                // The order is on-sale first, then stock, then goods type. Off-sale goods only get
                // a toast.
                if (mIsOnsale) {
                    if (mIsAmount) {
                        // Types 3 and 4 skip the specification dialog and go straight to order
                        // confirmation with the quantity forced to 1.
                        if (mMallGoods.getGoodsType() == 3) {
                            mMallGoods.setGoodsNumber(1);
                            SureOrderActivity_.intent(this).mServiceType(-1).mMallGoods(mMallGoods).start();
                        } else if (mMallGoods.getGoodsType() == 4) {
                            mMallGoods.setGoodsNumber(1);
                            SureOrderActivity_.intent(this).mServiceType(-1).mMallGoods(mMallGoods).start();
                        } else {
                            // When there is a non-empty specification list, a new dialog is built
                            // on every click. The order screen is then opened from onData once the
                            // user confirms.
                            if (!Utility.isNull(mMallGoods.getGoodsSpecifications()) && mMallGoods.getGoodsSpecifications().size() > 0) {
                                MallBuyNowDialog mallBuyNowView = null;
                                if (Utility.isNull(mallBuyNowView)) {
                                    mallBuyNowView = MallBuyNowDialog_.builder().arg("GOODS", mMallGoods).build();
                                    mallBuyNowView.setSureBuyListener(this);
                                }
                                mallBuyNowView.show(getSupportFragmentManager(), "");
                            } else {
                                SureOrderActivity_.intent(this).mServiceType(-1).mMallGoods(mMallGoods).start();
                                // The direct-purchase click is reported only on this path without
                                // specifications.
                                WApplication.mReport.saveOnClick(activity, new ActionInfo("10056", "1001", 224,
                                        CommonUtility.formatString(mMallGoods.getId()), mMallGoods.getTitle()));
                            }
                        }
                    } else {
                        // Out of stock: a user with a mobile number registers a restock reminder
                        // straight away, and its success in onSuccess switches the button to the
                        // already-set state. Without a mobile number, a separate reminder screen
                        // opens instead.
                        if (!Utility.isNull(mPatient.getMobile())) {
                            WApplication.mReport.saveOnClick(activity, new ActionInfo("10056", "1001", 223,
                                    CommonUtility.formatString(mMallGoods.getId()), mMallGoods.getTitle(), CommonUtility.formatString(mMallGoods.getGoodsType())));
                            setSaleRemind(mMallGoods.getId());
                        } else {
                            // That screen is expected to come back through the EventSaleRemind
                            // handler, which sends the same reminder request.
                            MallSaleRemindActivity_.intent(activity).start();
                        }
                    }
                } else {
                    CommonUtility.UIUtility.toast(activity, "该商品已下架");
                }

                break;

            case R.id.mEffectBtnAddCart://加入购买车
                // The add-to-cart click is reported before any check, so it is logged even for
                // goods that are off sale or out of stock.
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10056", "1001",
                        308, CommonUtility.formatString(mMallGoods.getId()), mMallGoods.getTitle(), CommonUtility.formatString(mMallGoods.getGoodsType())));
                if (mIsOnsale) {
                    if (mIsAmount) {
                        if (!Utility.isNull(mMallGoods.getGoodsSpecifications()) && mMallGoods.getGoodsSpecifications().size() > 0) {
                            MallBuyNowDialog mallBuyNowView = null;
                            if (Utility.isNull(mallBuyNowView)) {
                                // The MALL_GOODS_CART argument makes onData receive isCart true,
                                // so confirming adds to the cart instead of opening the order
                                // screen.
                                mallBuyNowView = MallBuyNowDialog_.builder().arg("GOODS", mMallGoods).arg("MALL_GOODS_CART", true).build();
                                mallBuyNowView.setSureBuyListener(this);
                            }
                            mallBuyNowView.show(getSupportFragmentManager(), "");
                        } else {
                            // Without specifications, the current goods number is sent with
                            // specification id 0 through the two-argument overload.
                            postAddShoppingCart(mMallGoods.getId(), mMallGoods.getGoodsNumber());
                        }
                    } else {
                        CommonUtility.UIUtility.toast(activity, "商品没有库存");
                    }
                } else {
                    CommonUtility.UIUtility.toast(activity, "该商品已下架");
                }
                break;

            case R.id.mMallCartIconView://查看购物车
                MallShoppingCartActivity_.intent(this).start();
                break;

            case R.id.effectLinear_xb://小帮商城详情点击
                if (!Utility.isNull(mMallGoods)) {
                    WApplication.mReport.saveOnClick(activity, new ActionInfo("10056", "1001", 112,
                            CommonUtility.formatString(mMallGoods.getId()), mMallGoods.getTitle(), CommonUtility.formatString(mMallGoods.getGoodsType())));
                    // A service id of 0 becomes 101 before routing. Id 99 first needs a server
                    // call (postBuildXiaoBang), and its success in onSuccess opens the chat. Any
                    // other id opens the customer-service chat directly.
                    if (mMallGoods.getCustomerServicesId() == 0) {
                        mMallGoods.setCustomerServicesId(101);//空时默认
                    }

                    //向平台call接口,成功后跳转客服
                    if (mMallGoods.getCustomerServicesId() == 99) {
                        postBuildXiaoBang();
                    } else {
                        goToXb(mMallGoods.getCustomerServicesId());
                    }
                }
                break;
            case R.id.mImageShare://商品分享
                // The share link carries only the product id. The picture is the first image's
                // small version, or the empty string when there are no images.
                String goods_url = String.format("http://www.mall-app.example/m/help/redirect.php?code=view_good_detail&id=%s", mMallGoods.getId());
                String title = mMallGoods.getTitle();
                String excerpt = mMallGoods.getSubject();
                String pic_url = "";
                if (!Utility.isNull(mMallGoods.getGoodsImageList()) && mMallGoods.getGoodsImageList().size() > 0) {
                    pic_url = mMallGoods.getGoodsImageList().get(0).getImageSmall();
                }
                AlnedexCustomShareBoard.showWebShareBoard(this, this, title, excerpt, pic_url, goods_url, true);
                break;
        }
    }

    /**
     * The 99 in the path matches the service id that leads here; the result arrives tagged
     * request_4 and continues in goToXb.
     */
    private void postBuildXiaoBang() {
        Params params = NetUtility.getJSONPostMap();
        mRequestInterceptor.request(activity,
                String.format("/weitang/messages/patient/build/xXiaobang/%s", 99), params, this, R.id.request_4);
    }

    /**
     * A user who is not logged in is sent to the login screen. Otherwise, id 99 opens the in-app
     * assistant thread and any other id opens the customer-service chat with the product's agent
     * name as skill agent, which is also reported.
     */
    private void goToXb(long customerServicesId) {
        if (mUserUtility.isLogin()) {
            if (customerServicesId == 99) {
                XiaoBangActivity_.intent(this).mChatThreadEntity(ChatThreadEntity.getChatThreadEntity(activity, customerServicesId, "泵小帮")).mMallGoods(mMallGoods).start();
            } else {
                KeFuActivity_.intent(this).mMallMessage(new MallMessage(mMallGoods)).mSkillAgent(mMallGoods.getEasemobCustomerName()).start();
                WApplication.mReport.saveOnClick(activity, new ActionInfo("10056", "1001", 355,
                        CommonUtility.formatString(mMallGoods.getId()), mMallGoods.getTitle(), CommonUtility.formatString(mMallGoods.getGoodsType())));
            }
        } else {
            LoginActivity_.intent(this).start();
        }
    }

    /**
     * Page order is summary, detail, then reviews; jump2Detail, jump2Introduction and the drag
     * clamping all rely on these indexes 0, 1 and 2.
     */
    public void setViewPagerFragment() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(MallGoodsContainerFragment_.builder().arg("EXTRA_MALL_GOODS", mMallGoods).build());
        mMallGoodsDetailFragment = MallGoodsDetailFragment_.builder().arg("EXTRA_MALL_GOODS", mMallGoods).build();
        fragments.add(mMallGoodsDetailFragment);
        fragments.add(MallGoodsEvaluateFragment_.builder().arg("EXTRA_MALL_GOODS", mMallGoods).build());
        // The adapter takes its titles from mTitles, so the resource array and the fragment list
        // must have the same length.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager(), Arrays.asList(mTitles), fragments);
        mViewPager.setAdapter(adapter);
        // A limit equal to the page count keeps every page alive when the user swipes away from
        // it.
        mViewPager.setOffscreenPageLimit(mTitles.length);
        // Keeps the tab strip following swipes; it is the reverse of the tab listener set in
        // afterViews.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Moves the tab and the pager together, switching pages without animation.
     */
    public void setTab(int position) {
        mTabLayout.setCurrentTab(position);
        mViewPager.setCurrentItem(position, false);
    }

    /**
     * The result is handled under request_1 in onSuccess, which rebuilds the buttons and the
     * pages.
     */
    private void getGoodsDetail(int id) {
        HashMap<String, Object> params = NetUtility.getJSONGetMap();
        params.put("id", id);
        mRequestInterceptor.request(activity, "/weitang/shop/goods/detail", params, this, R.id.request_1);
    }

    /**
     * The result arrives as request_6, which marks the product as checked in and redraws the
     * buttons.
     */
    void setSaleRemind(int goodId) {
        mRequestInterceptor.request(activity, "/weitang/shop/stockout/checkin",
                NetUtility.getJSONPostMap().params("goodsId", goodId), this, R.id.request_6, true);
    }

    /**
     * specId 0 is what the two-argument overload sends for goods without specifications; success
     * arrives as request_2.
     */
    private void postAddShoppingCart(int goodsId, int num, int specId) {
        Params params = NetUtility.getJSONPostMap();
        params.put("goodsId", goodsId);
        params.put("goodsNum", num);
        params.put("specificationId", specId);
        mRequestInterceptor.request(activity, "/weitang/shop/shopping_cart/add", params, this, R.id.request_2);
    }

    private void postAddShoppingCart(int goodsId, int num) {
        postAddShoppingCart(goodsId, num, 0);
    }

    /**
     * The result arrives as request_3, whose integer "domain" value becomes the badge count.
     */
    private void getShoppingCartCount() {
        Params params = NetUtility.getJSONGetMap();
        mRequestInterceptor.request(activity, "/weitang/shop/shopping_cart/count", params, this, R.id.request_3, false);
    }

    /**
     * This activity posts this event itself after a successful add to cart, so a successful add
     * triggers a fresh count.
     */
    public void onEvent(EventCartGoodsNumber eventCartGoodsNumber) {
        getShoppingCartCount();
    }

    /**
     * Reads mMallGoods without a check, so it expects the product to be present when the event is
     * delivered.
     */
    public void onEvent(EventSaleRemind eventSaleRemind) {
        setSaleRemind(mMallGoods.getId());
    }

    /**
     * Each case matches a tag passed to mRequestInterceptor.request. request_5 is not sent
     * anywhere in this class but is routed like request_4.
     */
    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_1:
                // The passed-in product is replaced entirely by the server's "domain" object.
                mMallGoods = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(event.getData().optJSONObject("domain"), MallGoods.class);
                // Only the first limit entry counts; for example, limits with counts 2 and 5 give
                // mLimitCount 2.
                if (mMallGoods.getGoodsLimits().size() > 0) {
                    mLimitCount = mMallGoods.getGoodsLimits().get(0).getLimitCount();
                }
                initBottomBtn(mMallGoods);
                setViewPagerFragment();
                break;
            case R.id.request_2:
                CommonUtility.UIUtility.toast(activity, "加入成功");
                // Loops back to this activity's own EventCartGoodsNumber handler, which refetches
                // the badge count.
                EventBus.getDefault().post(new EventCartGoodsNumber());
                break;
            case R.id.request_3:
                mMallCartIconView.setMallCartCount(event.getData().optInt("domain"));
                break;
            case R.id.request_4:
                goToXb(mMallGoods.getCustomerServicesId());
                break;
            case R.id.request_5:
                goToXb(mMallGoods.getCustomerServicesId());
                break;
            // Sets the local check-in flag instead of refetching, so initBottomBtn shows the
            // disabled "reminder set" state straight away.
            case R.id.request_6:
                mMallGoods.setStockoutCheckIn(1);
                initBottomBtn(mMallGoods);
                break;
        }
    }

    /**
     * A null product changes nothing. The branches are tried in order, so a type-1 product with a
     * service tag type still takes the type-1 branch.
     */
    private void initBottomBtn(MallGoods mallGoods) {
        if (!Utility.isNull(mallGoods)) {
            if (mallGoods.getIsOnsale() == 0) {
                mIsOnsale = false;
            } else if (mallGoods.getIsOnsale() == 1) {
                mIsOnsale = true;
            }
            // Type 3 hides add-to-cart and takes stock from isAmount; its sale state is checked
            // only when the button is clicked.
            if (mallGoods.getGoodsType() == 3) {
                mEffectBtnAddCart.setVisibility(View.GONE);
                mEffectBtnBuyNow.setText(R.string.mall_type_three_details);
                mEffectBtnBuyNow.setOnClickListener(this);
                mIsAmount = mallGoods.isAmount();
            } else if (mallGoods.getGoodsType() == 1) {
                // Type-1 stock is the sum of all specification amounts; for example, amounts 0 and
                // 3 give 3, so mIsAmount becomes true. A zero sum leaves mIsAmount as it was,
                // which is false on the first call.
                if (Utility.isNull(mallGoods.getGoodsSpecifications())) {
                    mIsAmount = mallGoods.isAmount();
                } else {
                    int amount = 0;
                    for (MallGoodsSpecifications mallGoodsSpecifications : mallGoods.getGoodsSpecifications()) {
                        amount += mallGoodsSpecifications.getAmount();
                    }
                    if (amount != 0) {
                        mIsAmount = true;
                    }
                }
                // On sale and in stock keeps both buttons. Out of stock hides add-to-cart and
                // turns buy-now into the restock-reminder button, disabled once a reminder is set.
                if (mIsOnsale) {
                    if (mIsAmount) {
                        mEffectBtnBuyNow.setText(R.string.mall_buy_now);
                        mEffectBtnBuyNow.setOnClickListener(this);
                        mEffectBtnAddCart.setOnClickListener(this);
                    } else {
                        mEffectBtnAddCart.setVisibility(View.GONE);
                        if (mallGoods.getStockoutCheckIn()) {
                            mEffectBtnBuyNow.setText("开售提醒已设置");
                            mEffectBtnBuyNow.setBgColor(new int[]{-3355444, -3355444});
                            mEffectBtnBuyNow.setEnabled(false);
                        } else {
                            mEffectBtnBuyNow.setText("开售提醒");
                            mEffectBtnBuyNow.setEnabled(true);
                            mEffectBtnBuyNow.setBgColor(new int[]{-26624, -4234958});
                        }
                    }
                } else {
                    //该商品已下架
                    mEffectBtnAddCart.setBgColor(new int[]{getResources().getColor(R.color.c_999), getResources().getColor(R.color.c_999)});
                    // Off-sale goods only get both buttons greyed out; clicks still reach onClick,
                    // which shows the off-sale toast.
                    mEffectBtnBuyNow.setBgColor(new int[]{getResources().getColor(R.color.c_999), getResources().getColor(R.color.c_999)});
                }
            } else if (mallGoods.getGoodsType() == 4 || mallGoods.getServiceTagType() != null) {
                // Type 4, or any product with a service tag type, uses isAmount directly and
                // always hides add-to-cart; its on-sale state is not shown here.
                mIsAmount = mallGoods.isAmount();
                if (mIsAmount) {
                    mEffectBtnAddCart.setVisibility(View.GONE);
                    mEffectBtnBuyNow.setText(R.string.mall_buy_now);
                    mEffectBtnBuyNow.setOnClickListener(this);
                } else {
                    mEffectBtnAddCart.setVisibility(View.GONE);
                    if (mallGoods.getStockoutCheckIn()) {
                        mEffectBtnBuyNow.setText("开售提醒已设置");
                        mEffectBtnBuyNow.setBgColor(new int[]{-3355444, -3355444});
                        mEffectBtnBuyNow.setEnabled(false);
                    } else {
                        mEffectBtnBuyNow.setText("开售提醒");
                        mEffectBtnBuyNow.setEnabled(true);
                        mEffectBtnBuyNow.setBgColor(new int[]{-820674, -4234958});
                    }
                }
            }
        }
    }

    /**
     * Called by the buy-now dialog. It copies the chosen quantity and specification onto
     * mMallGoods so the cart request or the order screen sees them.
     */
    @Override
    public void onData(MallGoods mallGoods, boolean isCart) {
        mMallGoods.setGoodsNumber(mallGoods.getGoodsNumber());
        MallGoodsSpecifications mallGoodsSpecifications = mallGoods.getMallGoodsSpecifications();
        mMallGoods.setMallGoodsSpecifications(mallGoodsSpecifications);

        // Goods confirmed without a specification send id 0, the same as the two-argument cart
        // overload.
        int specificationId = 0;
        if (!Utility.isNull(mallGoodsSpecifications)) {
            specificationId = mallGoodsSpecifications.getId();
        }
        mMallGoods.setSpecificationId(specificationId);

        // isCart is true only for dialogs built from the add-to-cart click.
        if (isCart) {
            postAddShoppingCart(mMallGoods.getId(), mMallGoods.getGoodsNumber(), specificationId);
        } else {
            SureOrderActivity_.intent(this).mServiceType(-1).mMallGoods(mMallGoods).start();
        }
    }

    @Override
    protected void onResume() {
        // The page view is reported on every resume, but only once a product is present.
        if (!Utility.isNull(mMallGoods)) {
            WApplication.mReport.saveOnClick(activity, new ActionInfo("10056", "1000", 88,
                    CommonUtility.formatString(mMallGoods.getId()), mMallGoods.getTitle()));
        }
        super.onResume();
    }

    /**
     * The share board's lifecycle callbacks take no action; only getShareTag reports anything.
     */
    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {

    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }

    /**
     * Called with the share target the user picked. Only "SWEET" opens a screen, the in-app trends
     * post pre-filled with this product; the other known tags are only reported, and unknown tags
     * do nothing.
     */
    @Override
    public void getShareTag(String shareTag) {
        if (shareTag.equals("SWEET")) {
            NewTrendsActivity_.intent(activity).mMallGoods(mMallGoods).start();
            PDApplication.mReport.saveOnClick(activity, new ActionInfo("10056", "1003",
                    174, CommonUtility.formatString(mMallGoods.getId()), mMallGoods.getTitle()));
        } else if (shareTag.equals("QQ")) {
            PDApplication.mReport.saveOnClick(activity, new ActionInfo("10056", "1003",
                    324, CommonUtility.formatString(mMallGoods.getId()), mMallGoods.getTitle()));
        } else if (shareTag.equals("WEIXIN")) {
            PDApplication.mReport.saveOnClick(activity, new ActionInfo("10056", "1003",
                    322, CommonUtility.formatString(mMallGoods.getId()), mMallGoods.getTitle()));
        } else if (shareTag.equals("WEIXIN_CIRCLE")) {
            PDApplication.mReport.saveOnClick(activity, new ActionInfo("10056", "1003",
                    323, CommonUtility.formatString(mMallGoods.getId()), mMallGoods.getTitle()));
        } else if (shareTag.equals("SMS")) {
            PDApplication.mReport.saveOnClick(activity, new ActionInfo("10056", "1003",
                    325, CommonUtility.formatString(mMallGoods.getId()), mMallGoods.getTitle()));
        }
    }

    /**
     * Moves one page right, clamped to index 2, the reviews page; for example, 2 becomes 3 and is
     * clamped back to 2.
     */
    @Override
    public void dragRightListener() {
        int i = mViewPager.getCurrentItem();
        i += 1;
        i = i <= 2 ? i : 2;
        mViewPager.setCurrentItem(i);
    }

    /**
     * Moves one page left, clamped at 0; for example, 0 becomes -1 and is clamped back to 0.
     */
    @Override
    public void dragLeftListener() {
        int i = mViewPager.getCurrentItem();
        i -= 1;
        i = i < 0 ? 0 : i;
        mViewPager.setCurrentItem(i);
    }

    /**
     * Index 1 is the detail fragment in the order built by setViewPagerFragment.
     */
    public void jump2Detail() {
        mViewPager.setCurrentItem(1);
    }

    /**
     * Index 0 is the summary container fragment.
     */
    public void jump2Introduction() {
        mViewPager.setCurrentItem(0);
    }
}
