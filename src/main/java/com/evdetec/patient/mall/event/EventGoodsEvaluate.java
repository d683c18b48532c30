/*
 * Event wrapping one MallComment given at construction and returned by getMallComment.
 */
package com.evdetec.patient.mall.event;

import com.evdetec.patient.mall.entity.MallComment;

/**
 * 商品评价
 */
public class EventGoodsEvaluate {
    private MallComment mMallComment;

    public MallComment getMallComment() {
        return mMallComment;
    }

    public EventGoodsEvaluate(MallComment mallComment) {
        super();
        mMallComment = mallComment;
    }


}
