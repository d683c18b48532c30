/*
 * Shows the user's shopping cart as a pull-to-refresh list loaded from the cart list endpoint,
 * with a footer filled from the response's "ext" object and a bottom bar showing the sum of the
 * checked items. Any EventCalcGoodsAmount, such as the one the select-all box posts, makes
 * initTotalPrice recompute the due amount on the main thread. The action bar's right button
 * toggles edit mode on every item, and in edit mode an item's button confirms and then sends a
 * DELETE. The row is dropped locally only once the server replies. Quantity changes are sent in
 * one PUT when leaving by back, and checkout hands the checked items to the order confirmation
 * screen.
 */
package com.evdetec.patient.mall.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdetec.patient.R;
import com.evdetec.patient.application.WApplication;
import com.evdetec.patient.mall.adapter.MallShoppingCartAdapter;
import com.evdetec.patient.mall.entity.MallShoppingCart;
import com.evdetec.patient.mall.event.EventCalcGoodsAmount;
import com.evdetec.patient.mall.event.EventCartGoodsNumber;
import com.evdetec.patient.mall.view.MallCartFooterView;
import com.evdetec.patient.mall.view.MallCartFooterView_;
import com.evdetec.patient.mall.view.MallShoppingCartEmptyView;
import com.evdetec.patient.mall.view.MallShoppingCartEmptyView_;
import com.evdetec.patient.order.activity.SureOrderActivity_;
import com.alnedex.common.activity.BasePullRefreshRecyclerViewActivity;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.DialogExt;
import com.alnedex.pd.entity.CommonError;
import com.alnedex.pd.mall.MallGoods;
import com.alnedex.pd.view.CommonErrorView;
import com.alnedex.report.ActionInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * Implements OnEditListener so the adapter can route an item's delete button to onBtnClicked.
 */
@EActivity
public class MallShoppingCartActivity extends BasePullRefreshRecyclerViewActivity<MallGoods> implements MallShoppingCartAdapter.OnEditListener {

    @ViewById
    ViewGroup mLayoutErrorContainer;
    @ViewById
    TextView mTextDueAmount;
    @ViewById
    CheckBox mCheckBoxAllGoods;
    @ViewById
    LinearLayout mLinearBottom;

    /**
     * Reused for every checkout tap. It is cleared and refilled there, and this same list instance
     * is passed to the order screen.
     */
    private ArrayList<MallGoods> mAllGoodsList = new ArrayList<MallGoods>();
    /**
     * Set by parseData from the response's "ext" object on every load.
     */
    MallShoppingCart.ExtBean mMallRecommend;
    MallShoppingCartAdapter mMallAdapter;
    MallShoppingCartEmptyView mMallShoppingCartEmptyView;
    MallCartFooterView mMallCartFooterView;

    /**
     * Set when a delete is confirmed so that the request_2 success handler knows which row to
     * remove. Only one pending delete is tracked, so a second confirmation before the reply
     * overwrites it.
     */
    private MallGoods mCurrentWillDeleteMallGoods;
    /**
     * Zero means the right button has never been accepted. Otherwise it holds the time of the last
     * accepted tap, used for the 400 ms debounce.
     */
    private long mRightBtnClickTimestamp;

    @Override
    public boolean isNeedLoadMore() {
        // The whole cart comes in a single response, so no paging is requested.
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Ignores the requested resource and always inflates the cart layout.
        super.setContentView(R.layout.activity_mall_shopping_cart);
    }

    @AfterViews
    void afterViews() {
        initActionBar();
        mActionBar.setNavTitle("购物车");
        mActionBar.setTextNavRight("编辑");
        super.initData();

        //首次进来 没有选中相应的Checkbox
        mCheckBoxAllGoods.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                for (int i = 0; i < mDataSource.size(); i++) {
                    MallGoods mgl = mDataSource.get(i);
                    if (mgl.getIsDisable()) {
                        mgl.setIsCheckGoods(false);
                    } else {
                        mgl.setIsCheckGoods(b);
                    }

                }
                EventBus.getDefault().post(new EventCalcGoodsAmount());
                notifyAdapterDataChange();
            }
        });
    }

    @Override
    public Params initParams() {
        return NetUtility.getJSONGetMap();
    }

    @Override
    public String initUrl() {
        return "/weitang/shop/shopping_cart/list";
    }

    @Override
    public TRecyclerAdapter<MallGoods> initAdapter() {
        mMallAdapter = new MallShoppingCartAdapter(activity);
        mMallAdapter.setOnEditListener(this);
        return mMallAdapter;
    }

    @Override
    public void initListViewOperate(){
    }

    @Override
    public List<MallGoods> parseData(JSONObject response) {
        mMallRecommend = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(response.optJSONObject("ext"), MallShoppingCart.ExtBean.class);
        // Relies on initFootView having already built mMallCartFooterView; if it were null here,
        // this line would throw.
        mMallCartFooterView.initData(mMallRecommend);
        //解析商品数据
        List<MallGoods> result = CommonUtility.JSONObjectUtility.convertJSONArray2Array(response.optJSONArray("itemList"),MallGoods.class);
        // Moves disabled items to the end and keeps the relative order of each group. For [A,
        // B(disabled), C, D(disabled)], the positions are [1, 3], appending gives [A, B, C, D, B,
        // D], and removing index 3 and then index 1 gives [A, C, B, D].
        List<Integer> disablePositions = new ArrayList<>();
        for(int i = 0; i < result.size(); i++){
            if(result.get(i).getIsDisable()){
                //如果商品无效
                disablePositions.add(i);
            }
        }
        //无效商品移到列表末尾
        for (int position : disablePositions){
            result.add(result.get(position));
        }
        // Removal runs from the highest position down so that earlier indices do not shift before
        // they are used.
        for (int i = disablePositions.size() - 1; i >= 0; i--){
            // The cast to int selects remove(int index); passing the Integer would call
            // remove(Object) instead.
            result.remove((int) disablePositions.get(i));
        }
        return result;
    }

    @Override
    public boolean isHideNoMore() {
        return true;
    }

    @Override
    public View initFootView() {
        // Kept in a field because parseData fills it and edit mode hides and shows it.
        mMallCartFooterView =  MallCartFooterView_.build(activity);
        return mMallCartFooterView;
    }


    /**
     * EventBus delivers methods named onEventMainThread on the UI thread, which the TextView
     * update in initTotalPrice requires.
     */
    public void onEventMainThread(EventCalcGoodsAmount eventCalcGoodsAmount) {
        initTotalPrice();
    }

    public void initTotalPrice() {
        // Sums quantity times sale price over the checked items only. For example, 2 × 12.5 + 1 ×
        // 3 gives 28.0, which is shown as "28.00".
        double totalPriceNumber = 0;
        for (MallGoods goods : mDataSource) {
            if (goods.isCheckGoods()) {
                totalPriceNumber += goods.getGoodsNum() * goods.getSalePrice();
            }
        }
        String text = String.format("%.2f",totalPriceNumber);
        mTextDueAmount.setText(text);
    }

    @Override
    @Click({R.id.ll_nav_left,R.id.mLinearClearing})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_nav_left:
                onBackPressed();
                break;
            case R.id.mLinearClearing:
                //跳转结算界面
                //上报：点击去结算
                WApplication.mReport.saveOnClick(activity,new ActionInfo("10114","1002",309));
                // The checked items are rebuilt from the current data on each tap, so checks
                // changed since the last tap are reflected.
                mAllGoodsList.clear();
                for (MallGoods goods : mDataSource) {
                    if (goods.isCheckGoods()) {
                        mAllGoodsList.add(goods);
                    }
                }
                // The user may only proceed when at least one item is checked; otherwise a toast
                // asks them to pick one.
                if (!CommonUtility.Utility.isNull(mAllGoodsList) && mAllGoodsList.size() > 0) {
                    //商品列表有值
                    SureOrderActivity_.intent(activity).mServiceType(-1).mMallGoodsList(mAllGoodsList).mFromShoppingCart(true).start();
                } else {
                    CommonUtility.UIUtility.toast(activity,"请选择一个商品");
                }
                break;
            case R.id.ll_nav_right:    //编辑
                long nowTime = System.currentTimeMillis();
                // A tap within 400 ms of the last accepted one is ignored. With taps at 1000 ms
                // and 1300 ms, the second is dropped. Only accepted taps update the timestamp.
                if (mRightBtnClickTimestamp != 0 && (nowTime - mRightBtnClickTimestamp) < 400 /*防止快速点击*/)
                    return;
                // If the box was checked, its listener fires and unchecks every item before the
                // mode changes.
                mCheckBoxAllGoods.setChecked(false);
                mRightBtnClickTimestamp = nowTime;
                // The button's current label is the mode state: "编辑" means the cart is not yet in
                // edit mode.
                if (CommonUtility.UIUtility.getText(mActionBar.getNavTextRight()).equals("编辑")) {
                    mActionBar.setTextNavRight("完成");
                    // The checkout bar and footer are hidden while editing.
                    mLinearBottom.setVisibility(View.GONE);
                    mMallCartFooterView.setVisibility(View.GONE);
                    for (MallGoods data : mDataSource) {
                        data.setIsEditMode(true);
                    }
                    mAdapter.notifyDataSetChanged();//重新绘制页面
                } else {
                    mActionBar.setTextNavRight("编辑");
                    mLinearBottom.setVisibility(View.VISIBLE);
                    mMallCartFooterView.setVisibility(View.VISIBLE);
                    for (MallGoods data : mDataSource) {
                        data.setIsEditMode(false);
                    }
                    // Leaving edit mode reloads the cart from the server instead of only redrawing
                    // it.
                    mLayoutContainer.autoRefresh();//重新绘制页面
                }
                break;
        }

    }


    /**
     * The item shape for the cart update body. Gson serialises each instance as an object with
     * specificationId, goodsNum and goodsId keys.
     */
    class GoodsNumber{
        int specificationId;
        int goodsNum;
        int goodsId;

        public int getSpecificationId() {
            return specificationId;
        }

        public void setSpecificationId(int specificationId) {
            this.specificationId = specificationId;
        }

        public int getGooodsId() {
            return goodsId;
        }

        public void setGoodsId(int gooodsId) {
            this.goodsId = gooodsId;
        }

        public int getGoodsNum() {
            return goodsNum;
        }

        public void setGoodsNum(int goodsNum) {
            this.goodsNum = goodsNum;
        }
    }

    private void putUpdateCart(List<GoodsNumber> goodsList) {
        // Sends a PUT whose body is the JSON array of changed items, tagged request_1 for
        // onSuccess.
        Params params = NetUtility.getJSONPutMap().isJustJson(true).json(CommonUtility.JSONObjectUtility.GSON.toJson(goodsList));
        mRequestInterceptor.request(activity, "/weitang/shop/shopping_cart/update", params, this, R.id.request_1);
    }

    private void deleteCart(int cartId){
        Params params = NetUtility.getJSONDeleteMap();
        // The concrete path carries the cart id, while the templated form of the path is attached
        // to the params.
        NetUtility.addReportUrl(params,"/shop/shopping_cart/{id}");
        mRequestInterceptor.request(activity, String.format("/weitang/shop/shopping_cart/%s",cartId), params, this, R.id.request_2);
    }

    public void onEvent(EventCartGoodsNumber eventCartGoodsNumber) {
        // A cart-count event flagged as a delete triggers a full reload of the list.
        if(eventCartGoodsNumber.isDeleteCart()){
            mLayoutContainer.autoRefresh();
        }
    }

    /**
     * Filled only in onBackPressed from the adapter's data.
     */
    List<MallGoods> mMallList = null;

    @Override
    public void onSuccess(EventTypeRequest event) {
        super.onSuccess(event);
        switch (event.getTag()) {
            case R.id.request_1:
                //更新购物车成功
                EventBus.getDefault().post(new EventCartGoodsNumber());
                break;
            case R.id.request_2:
                //删除购物车成功
                if(!CommonUtility.Utility.isNull(mCurrentWillDeleteMallGoods)) {
                    //删除当前行
                    mDataSource.remove(mCurrentWillDeleteMallGoods);
                    if (CommonUtility.Utility.isNull(mDataSource) || mDataSource.size() == 0) {
                        cartIsEmpty();
                    } else {
                        mLayoutContainer.setVisibility(View.VISIBLE);
                        mLayoutErrorContainer.setVisibility(View.GONE);
                    }
                    notifyAdapterDataChange();
                    EventBus.getDefault().post(new EventCartGoodsNumber());
                    // The removed row may have been checked, so the total is recomputed.
                    initTotalPrice();
                }
                break;
            case R.id.request_5:
                mLayoutContainer.setEnabled(false);

                // For request_5, the empty view is shown when mDataSource holds nothing; otherwise
                // the list is shown.
                if (CommonUtility.Utility.isNull(mDataSource) || mDataSource.size() ==0) {
                    //集合为空则显示Empty的view
                    cartIsEmpty();
                } else {
                    //集合内有值,则显示列表
                    mLayoutContainer.setVisibility(View.VISIBLE);
                    mLayoutErrorContainer.setVisibility(View.GONE);
                    // Replaces the listener set in afterViews with one that has the same rule:
                    // disabled items stay unchecked.
                    mCheckBoxAllGoods.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            for (int i=0;i<mDataSource.size(); i++) {
                                MallGoods mgl = mDataSource.get(i);
                                if(!mgl.getIsDisable()) {
                                    mgl.setIsCheckGoods(b);
                                }else{
                                    mgl.setIsCheckGoods(false);
                                }

                            }
                            EventBus.getDefault().post(new EventCalcGoodsAmount());
                            notifyAdapterDataChange();
                        }
                    });
                }
                // Runs in both branches, so the due amount matches the items that are loaded.
                initTotalPrice();
                break;
        }
    }

    private void cartIsEmpty() {
        mLayoutContainer.setVisibility(View.GONE);
        mLayoutErrorContainer.setVisibility(View.VISIBLE);
        // The empty-cart view is built once and reused on later empty states.
        if(CommonUtility.Utility.isNull(mMallShoppingCartEmptyView)) mMallShoppingCartEmptyView = MallShoppingCartEmptyView_.build(activity);
        CommonErrorView.addErrorView(activity,mLayoutErrorContainer,new CommonError(R.drawable.icon_error_shopping_car,false,"你的购物车还是空的","据说装满购物车，运气会变好哦",mMallShoppingCartEmptyView));
    }

    @Override
    public void onBtnClicked(View view) {
        // The tapped item is read back from the view.
        final MallGoods mallGoods = (MallGoods) CommonUtility.UIUtility.getObjFromView(view);
        final DialogExt dialog = CommonUtility.DialogUtility.confirm(activity, "确定删除吗?");
        dialog.getOKBtn().setText("确定");
        dialog.getCancelBtn().setText("取消");
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Recorded just before the request, so the success handler removes this item.
                mCurrentWillDeleteMallGoods = mallGoods;
                deleteCart(mallGoods.getId());
            }
        });
    }

    @Override
    protected void onResume() {
        //上报：购物车页面访问量
        WApplication.mReport.saveOnClick(activity, new ActionInfo("10114", "1000", 88));
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the cart whenever the activity comes back after being stopped, for example after
        // returning from checkout.
        mLayoutContainer.autoRefresh();
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first; the changed quantities are collected and sent
        // afterwards.
        super.onBackPressed();
        mMallList = mMallAdapter.getDataSource();
        List<GoodsNumber> tempList = new ArrayList<GoodsNumber>();
        if (!CommonUtility.Utility.isNull(mMallList)) {
            for (MallGoods goodsTemp : mMallList) {
                CommonUtility.DebugLog.log(goodsTemp.getGoodsNum());
                CommonUtility.DebugLog.log(goodsTemp.isChangeGoodsNumer());
                // Only items marked as having a changed quantity are sent. With three items and
                // one changed, the body holds one entry.
                if (goodsTemp.isChangeGoodsNumer()) {
                    GoodsNumber goodsTemp2 = new GoodsNumber();
                    goodsTemp2.setGoodsId(goodsTemp.getGoodsId());
                    goodsTemp2.setGoodsNum(goodsTemp.getGoodsNum());
                    goodsTemp2.setSpecificationId(goodsTemp.getSpecificationId());
                    tempList.add(goodsTemp2);
                }
            }
        }
        // No request is made when nothing changed.
        if (tempList.size() > 0) {//当有修改的时候
            putUpdateCart(tempList);//提交修改
        }
    }
}
