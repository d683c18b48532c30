/*
 * Event describing one cart change: the goods involved, including the changed quantity, and a type
 * code that the comments map to the three constants (1 add, 2 delete, 3 quantity update). Both
 * fields can be set by the constructor or the setters. The no-argument constructor leaves the
 * goods null and the type 0, which matches none of the constants.
 */
package com.evdetec.patient.mall.event;

import com.alnedex.pd.mall.MallGoods;

/**
 * 商城购物车发送的事件
 */
public class EventCalcGoodsAmount {

    public final static int ADDCART = 1;

    public final static int DELETECART = 2;

    public final static int UPDATECART = 3;

    private MallGoods mallGoods;//要操作的商品 包括变化的数量

    private int type;//操作类型 1 添加 2 删除 3 修改数量

    public EventCalcGoodsAmount(){}

    public EventCalcGoodsAmount(MallGoods mallGoods,int type){
        this.mallGoods = mallGoods;
        this.type = type;
    }

    public MallGoods getMallGoods() {
        return mallGoods;
    }

    public void setMallGoods(MallGoods mallGoods) {
        this.mallGoods = mallGoods;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
