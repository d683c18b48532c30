/*
 * Event carrying a list of goods labels used for filtering evaluations; the list reference passed
 * to the constructor is stored and returned by getmMallGoodsLabels.
 */
package com.evdetec.patient.mall.event;

import com.alnedex.pd.mall.MallGoods;

import java.util.List;

/**
 * 评价标签筛选
 */
public class EventEvaluateHotWords {
    private List<MallGoods.GoodsLabels> mMallGoodsLabels;

    public List<MallGoods.GoodsLabels> getmMallGoodsLabels() {
        return mMallGoodsLabels;
    }

    public EventEvaluateHotWords(List<MallGoods.GoodsLabels> mallGoodsLabels) {
        super();
        mMallGoodsLabels = mallGoodsLabels;
    }


}
