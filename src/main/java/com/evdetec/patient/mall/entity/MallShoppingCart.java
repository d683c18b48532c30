package com.evdetec.patient.mall.entity;

import com.alnedex.pd.mall.MallGoods;

import java.util.List;

/**
 * The shopping cart answer. Its goods are read as MallGoods; ExtBean is its "ext" part, the
 * goods recommended under the cart.
 */
public class MallShoppingCart {

    public static class ExtBean {
        private String recommendTitle;
        private List<MallGoods> recommendList;

        public String getRecommendTitle() {
            return recommendTitle;
        }

        public List<MallGoods> getRecommendList() {
            return recommendList;
        }
    }
}
