/*
 * The result of placing an order, carrying what the pay screen needs; PDGoodsAndServicePayActivity
 * either receives one or builds one through the two setters.
 */
package com.alnedex.pd.pay.entity;

import java.io.Serializable;

/**
 * 下单的结果 (/weitang/shop/order/create 的 domain)：订单 id、应付金额、订单状态 (0 待付款，-4 货到付款)、
 * 支付方式 (3 货到付款)，是否是服务订单 (isSerivce 1) 与是否含处方药
 */
public class CreateOrder implements Serializable {

    private int     id;
    /**
     * Kept in fen: the pay screen divides it by 100 to show and pay it, and multiplies a detail's
     * yuan total by 100 to build one.
     */
    private float   totalPayee;
    private int     orderStatus;
    private int     payType;
    private int     isSerivce;
    private boolean prescriptionDrugs;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getTotalPayee() {
        return totalPayee;
    }

    public void setTotalPayee(float totalPayee) {
        this.totalPayee = totalPayee;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getPayType() {
        return payType;
    }

    public int getIsSerivce() {
        return isSerivce;
    }

    public boolean isPrescriptionDrugs() {
        return prescriptionDrugs;
    }
}
