/*
 * Related-goods section of the mall detail screen. initView sets up the page indicator colors.
 * fetchRecommendData asks the shop service for goods related to an id. The reply's itemList array
 * becomes a list of MallGoods, and operationList turns each entry into a MallRecommendItemView
 * inside the container. The whole section is hidden when the request fails or returns no items.
 */
package com.evdetec.patient.mall.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.evdetec.patient.R;
import com.evdetec.patient.mall.activity.MallDetailActivity_;
import com.alnedex.common.net.ApiProcess;
import com.alnedex.common.net.ApiProcess_;
import com.alnedex.common.net.OnApiCallBackListener;
import com.alnedex.common.net.ServiceManager;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.common.widget.viewpager.CirclePageIndicator;
import com.alnedex.pd.api.IShopService;
import com.alnedex.pd.mall.MallGoods;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EViewGroup (R.layout.view_mall_recommend)
public class MallRecommendView extends LinearLayout {

    @ViewById
    ViewPager mViewPager;

    @ViewById
    CirclePageIndicator mPageIndicator;

    List<MallGoods> mMallGoodsList;

    @ViewById
    LinearLayout mLayoutContainer;

    LayoutInflater mLayoutInflater;

    private final int MAX_GRID_COUNT = 3;

    private List<View> mViews = new ArrayList<>();

    public MallRecommendView(Context context) {
        super(context);
    }

    public MallRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    public void initView() {
        mLayoutInflater = LayoutInflater.from(getContext());
        mPageIndicator.setPageColor(getResources().getColor(R.color.c_bfbfbf));
        mPageIndicator.setStrokeColor(0x00FFFFFF);
        mPageIndicator.setFillColor(getResources().getColor(R.color.theme_color));
    }

    /**
     * 根据相关的商品Id 获取相关商品数据
     * @param goodId
     */
    public void fetchRecommendData(int goodId) {
        // The request runs through ApiProcess, and the view's visibility is set only in the
        // callbacks.
        ApiProcess_.getInstance_(getContext()).execute(getContext(),
                ServiceManager.createService(getContext(), IShopService.class).getGoodsRecommendList(goodId),
                new OnApiCallBackListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObjectResult) {
                        mMallGoodsList = CommonUtility.JSONObjectUtility.convertJSONArray2Array(jsonObjectResult.optJSONArray("itemList"), MallGoods.class);
                        // Both a missing itemList and an empty array end up here, and the section
                        // is hidden.
                        if (mMallGoodsList == null || mMallGoodsList.size() <= 0) {
                            setVisibility(View.GONE);
                        } else {
                            setVisibility(View.VISIBLE);
                            operationList();
                        }
                    }

                    @Override
                    public void onFail(Context context, ApiProcess.Params params, JSONObject json) {
                        // Runs the default failure handling first, then hides the section.
                        super.onFail(context, params, json);
                        setVisibility(View.GONE);
                    }
                });
    }

    public void operationList() {
        // The container is cleared first so a repeated fetch replaces the tiles instead of adding
        // to them. For example, four goods give exactly four tiles. The method needs
        // mMallGoodsList to be non-null, which the success path guarantees before calling it.
        mLayoutContainer.removeAllViews();
        for (MallGoods mallGoods : mMallGoodsList) {
           MallRecommendItemView mallRecommendItemView = MallRecommendItemView_.build(getContext());
            mallRecommendItemView.setData(mallGoods);
            mLayoutContainer.addView(mallRecommendItemView);
        }
    }

    public AdapterView.OnItemClickListener recommendOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // Takes the goods object attached to the clicked item view and opens its detail
            // screen.
            final MallGoods mallGoods = (MallGoods) CommonUtility.UIUtility.getObjFromView(view);
            MallDetailActivity_.intent(getContext()).mMallGoods(mallGoods).start();
        }
    };
}
