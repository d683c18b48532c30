/*
 * Loads a pull-to-refresh list of mall goods for the category id passed in as an extra, and uses
 * the passed title as the bar title. The base activity builds each request from initUrl,
 * initParams and initPageSize and renders results with the adapter from initAdapter. Tapping a
 * goods item opens its detail page with that entity.
 */
package com.evdetec.patient.mall.activity;

import com.evdetec.patient.mall.adapter.MallListViewAdapter;
import com.alnedex.common.activity.BasePullRefreshRecyclerViewActivity;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.pd.mall.MallGoods;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Class : MallGoodsCategoryListActivity
 * Description : 商城商品分类列表页
 */

@EActivity
public class MallGoodsCategoryListActivity extends BasePullRefreshRecyclerViewActivity<MallGoods> {

    @Extra
    public int mCategoryId;
    @Extra
    public String mTitle;

    @Override
    @AfterViews
    public void initData() {
        // Base setup runs first, then initActionBar creates the bar so that mActionBar is
        // available before the title is set on it.
        super.initData();
        initActionBar();
        mActionBar.setNavTitle(mTitle);
    }

    @Override
    public void onListViewItemClick(MallGoods entity) {
        super.onListViewItemClick(entity);
        MallDetailActivity_.intent(activity).mMallGoods(entity).start();
    }

    @Override
    public int initPageSize() {
        // Each page of the list requests 20 goods.
        return 20;
    }

    @Override
    public Params initParams() {
        // Starts from the cached GET parameter map and adds categoryId, so the shared goods list
        // endpoint returns only goods of mCategoryId.
        Params params = NetUtility.getJSONCacheGetMap(activity);
        params.put("categoryId", mCategoryId);
        return params;
    }

    @Override
    public String initUrl() {
        return "/weitang/shop/goods/list";
    }

    @Override
    public TRecyclerAdapter<MallGoods> initAdapter() {
        return new MallListViewAdapter(activity);
    }
}
