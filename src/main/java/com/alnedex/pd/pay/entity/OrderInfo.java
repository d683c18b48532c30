/*
 * An order's detail as the detail endpoint's domain object: amounts, state, invoice, receiver
 * address, shipping and the ordered lines. Every field is exposed through a getter, and the class
 * has no setters.
 */
package com.alnedex.pd.pay.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单详情 (/weitang/shop/order/detail 的 domain)：金额单位为元。orderStatus 0 待付款，3 已完成；payType 3 货到付款。
 */
public class OrderInfo implements Serializable {

    /**
     * The same order id the pay screen sends as the id parameter of the detail request.
     */
    private int    id;
    /**
     * The order number as text, kept apart from the numeric id.
     */
    private String orderNo;
    private String orderTitle;
    private int    orderStatus;
    private int    payType;
    /**
     * A text channel kept alongside the numeric payType code.
     */
    private String payChannel;
    private long   payTime;
    private long   createTime;
    /**
     * In yuan; the pay screen reads this field from the detail JSON and multiplies it by 100 to
     * get fen.
     */
    private float  totalPayee;
    private float  shippingPayee;
    private float  couponAmount;
    private int    isComment;
    private int    isInvoice;
    private String invoiceTitle;
    private String receiver;
    private String mobile;
    private String serviceMobile;
    /**
     * The receiver's address is split into province, city, district and the rest in address.
     */
    private String province;
    private String city;
    private String district;
    private String address;
    private String buyerwMemo;
    /**
     * The carrier's name; shiippingSn below holds the tracking number.
     */
    private String shippingChannelName;
    private String shiippingSn;
    /**
     * Each item is a GoodsServiceDetail, whose realPrice is in fen while its other prices are in
     * yuan, like this class.
     */
    private List<GoodsServiceDetail> orderDetails;

    public int getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getPayType() {
        return payType;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public long getPayTime() {
        return payTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public float getTotalPayee() {
        return totalPayee;
    }

    public float getShippingPayee() {
        return shippingPayee;
    }

    public float getCouponAmount() {
        return couponAmount;
    }

    public int getIsComment() {
        return isComment;
    }

    public int getIsInvoice() {
        return isInvoice;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getMobile() {
        return mobile;
    }

    public String getServiceMobile() {
        return serviceMobile;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    /** 买家留言 */
    public String getBuyerwMemo() {
        return buyerwMemo;
    }

    public String getShippingChannelName() {
        return shippingChannelName;
    }

    /** 快递单号 */
    public String getShiippingSn() {
        return shiippingSn;
    }

    public List<GoodsServiceDetail> getOrderDetails() {
        return orderDetails;
    }
}
