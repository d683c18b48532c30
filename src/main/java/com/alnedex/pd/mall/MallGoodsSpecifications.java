/*
 * A Serializable product specification with read-only fields. MallGoods.isAmount checks only
 * whether getAmount is above zero; the prices are floats in yuan.
 */
package com.alnedex.pd.mall;

import java.io.Serializable;

/**
 * 商品的一种规格：名称、售价 (元) 与库存
 */
public class MallGoodsSpecifications implements Serializable {

    private int    id;
    private String name;
    private float  salePrice;
    private float  marketPrice;
    private int    amount;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getSalePrice() {
        return salePrice;
    }

    public float getMarketPrice() {
        return marketPrice;
    }

    /** 库存 */
    public int getAmount() {
        return amount;
    }
}
