/*
 * Plain mutable holder for four int values: a specification id, a goods id, a goods count and a
 * type code. Each value has a getter and a setter, with no checks, and each defaults to 0.
 */
package com.evdetec.patient.order.entity;

public class GoodsAndService {

    private int specificationId;
    private int goodsId;
    private int goodsNumber;
    /**
     * Stored exactly as given; nothing here limits which type codes are valid.
     */
    private int type;


    public int getSpecificationId() {
        return specificationId;
    }

    public void setSpecificationId(int specificationId) {
        this.specificationId = specificationId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsNumber(int goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public int getGoodsNumber() {
        return goodsNumber;
    }

    public int getType() {
        return type;
    }
}
