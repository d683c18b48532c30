/*
 * Loads a pageable list of comments for one goods item into a pull-refresh recycler view topped by
 * a header view. The overrides give the base class the endpoint, a goodsId parameter, the adapter,
 * the row parsing and the header, and parseData also fills the header from the same response. When
 * onSuccess sees request_5, the container is disabled. If rows are loaded, the comment labels are
 * then fetched separately, and the request_1 reply sets them as hot words in the header.
 */
package com.evdetec.patient.mall.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdetec.patient.R;
import com.evdetec.patient.mall.adapter.MallEvaluateAdapter;
import com.evdetec.patient.mall.entity.MallComment;
import com.evdetec.patient.mall.view.EvaluateHeaderView;
import com.evdetec.patient.mall.view.EvaluateHeaderView_;
import com.alnedex.common.adapter.TRecyclerAdapter;
import com.alnedex.common.event.EventTypeRequest;
import com.alnedex.common.fragment.BasePullRefreshRecyclerViewFragment;
import com.alnedex.common.manager.net.NetUtility;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.mall.MallGoods;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.json.JSONObject;

/**
 * 商城商品评价
 */
@EFragment
public class MallGoodsEvaluateFragment extends BasePullRefreshRecyclerViewFragment<MallComment.ItemListBean> {
    private EvaluateHeaderView mHeaderView;//评价HeaderView
    private MallGoods mMallGoods;//商品

    @AfterViews
    public void afterView() {
        mMallGoods = (MallGoods) getArguments().getSerializable(MallDetailBaseFragment.EXTRA_MALL_GOODS);
        // The goods must be read before initData runs, because initParams and getCommentLabels
        // dereference mMallGoods.
        super.initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is built once and reused when the view is recreated, so it keeps its data;
        // the layout itself is inflated without a parent.
        if (CommonUtility.Utility.isNull(mHeaderView)) {
            mHeaderView = EvaluateHeaderView_.build(activity);
        }
        return inflater.inflate(R.layout.fragment_mall_evaluate, null);
    }

    @Override
    public Params initParams() {
        Params params = NetUtility.getJSONGetMap();
        params.params("goodsId", mMallGoods.getId());
        return params;
    }

    @Override
    public String initUrl() {
        return "/weitang/shop/comment/list";
    }

    @Override
    public TRecyclerAdapter<MallComment.ItemListBean> initAdapter() {
        return new MallEvaluateAdapter(activity);
    }

    @Override
    public List<MallComment.ItemListBean> parseData(JSONObject jsonObject) {
        MallComment mMallComment = CommonUtility.JSONObjectUtility.convertJSONObject2Obj(jsonObject, MallComment.class);
        // Each parsed response refreshes the header, so the header shows the latest response while
        // its item list becomes the rows.
        mHeaderView.initDate(mMallComment);
        return mMallComment.getItemList();
    }

    @Override
    public View initHeaderView() {
        return mHeaderView;
    }

    @Override
    public void onSuccess(EventTypeRequest eventTypeRequest) {
        super.onSuccess(eventTypeRequest);
        switch (eventTypeRequest.getTag()) {
            // This is the reply to getCommentLabels: its itemList array is converted to
            // GoodsLabels and handed to the header as hot words.
            case R.id.request_1://获取评论标签
                mHeaderView.setHotWord(CommonUtility.JSONObjectUtility.convertJSONArray2Array(eventTypeRequest.getData()
                        .optJSONArray("itemList"), MallGoods.GoodsLabels.class));
                break;
            case R.id.request_5://关闭上拉显示更多
                // The container is disabled first, and labels are fetched only when at least one
                // comment row is loaded, so an empty list never triggers the label request.
                mLayoutContainer.setEnabled(false);
                if (mDataSource != null && mDataSource.size() > 0) {
                    getCommentLabels();
                }
                break;
        }
    }

    /**
     * 获取评论标签
     */
    private void getCommentLabels() {
        HashMap<String, Object> params = NetUtility.getJSONGetMap();
        params.put("goodsId", mMallGoods.getId());
        // The reply comes back to this fragment's onSuccess tagged request_1.
        mRequestInterceptor.request(activity, "/weitang/shop/comment/label/list", params, this, R.id.request_1);
    }

}
