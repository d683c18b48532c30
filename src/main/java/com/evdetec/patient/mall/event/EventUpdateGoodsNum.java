/*
 * Event carrying the MallGoods whose quantity changed; the goods can also be replaced through the
 * setter after construction.
 */
package com.evdetec.patient.mall.event;

import com.alnedex.pd.mall.MallGoods;

/**
 * 修改数量之后，更新商品 MallGoodsFragment
 */
public class EventUpdateGoodsNum {
    MallGoods mMallGoods;

    public EventUpdateGoodsNum(MallGoods mMallGoods) {
        super();
        this.mMallGoods = mMallGoods;
    }

    public MallGoods getmMallGoods() {
        return mMallGoods;
    }

    public void setmMallGoods(MallGoods mMallGoods) {
        this.mMallGoods = mMallGoods;
    }
}
