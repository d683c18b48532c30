/*
 * A read-only purchase limit, Serializable so it can travel inside a serialized MallGoods.
 */
package com.alnedex.pd.mall;

import java.io.Serializable;

/**
 * 商品的限购：每人最多买的件数 (0 为不限)
 */
public class GoodsLimit implements Serializable {

    private int limitCount;

    public int getLimitCount() {
        return limitCount;
    }
}
