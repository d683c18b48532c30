/*
 * Base class for goods-detail fragments. It holds the argument key for the goods, the goods field
 * that subclasses fill from their arguments, and a drag listener taken from the host activity when
 * the fragment attaches.
 */
package com.evdetec.patient.mall.fragment;

import android.app.Activity;

import com.alnedex.common.fragment.BaseFragment;
import com.alnedex.common.widget.banner.DragListener;
import com.alnedex.pd.mall.MallGoods;

import org.androidannotations.annotations.EFragment;

/**
 * 商城商品详情
 */
@EFragment
public class MallDetailBaseFragment extends BaseFragment {

    public static final String EXTRA_MALL_GOODS = "EXTRA_MALL_GOODS";//商品
    public MallGoods mMallGoods;//商品
    public DragListener mDragListener;//上下拖动监听接口

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity does not implement
        // DragListener, so every host activity must implement it.
        mDragListener = (DragListener) activity;
    }

}
