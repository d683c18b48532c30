/*
 * Serializable order record. It holds display data (title, image, status and status name,
 * description), payment data (pay type, total payee, shipping payee), identity (id, order number,
 * creation time), shipping details and the list of goods lines. Apart from getOrderTotalNumber,
 * every member is a plain getter or setter. getOrderTotalNumber recomputes its sum over
 * orderDetails on each call, so there is no cached total to keep in step with the list.
 */
package com.evdetec.patient.order.entity;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.pay.entity.GoodsServiceDetail;

import java.io.Serializable;
import java.util.List;

/**
 * 订单
 */
public class Order implements Serializable {

    private String orderImg;
    private int isComment;
    private String orderTitle;
    private int orderStatus;
    private String orderStatusName;
    private int payType;
    private String description;
    private int id;
    /**
     * An int amount, while shippingPayee below is a float, so combining the two needs a
     * conversion.
     */
    private int totalPayee;
    /**
     * Kept as a raw long; nothing in this class fixes its unit or epoch.
     */
    private long createTime;
    private String orderNo;
    /**
     * getOrderTotalNumber checks this with CommonUtility.Utility.isNull before iterating, and an
     * empty list sums to 0.
     */
    private List<GoodsServiceDetail> orderDetails;
    private int orderType;

    /**
     * The getter and setter use this same spelling (getShiippingSn/setShiippingSn), so callers
     * depend on that exact name.
     */
    private String shiippingSn;
    /**
     * The channel, its name and its code are three independent strings; nothing here keeps them
     * consistent with each other.
     */
    private String shippingChannel;
    private String shippingChannelName;
    private String shippingChannelCode;
    /**
     * 配送费
     */
    private float shippingPayee;

    public String getOrderStatusName() {
        return orderStatusName;
    }

    public void setOrderStatusName(String orderStatusName) {
        this.orderStatusName = orderStatusName;
    }

    public String getShippingChannelCode() {
        return shippingChannelCode;
    }

    public void setShippingChannelCode(String shippingChannelCode) {
        this.shippingChannelCode = shippingChannelCode;
    }

    public String getShippingChannel() {
        return shippingChannel;
    }

    public void setShippingChannel(String shippingChannel) {
        this.shippingChannel = shippingChannel;
    }

    public String getShippingChannelName() {
        return shippingChannelName;
    }

    public void setShippingChannelName(String shippingChannelName) {
        this.shippingChannelName = shippingChannelName;
    }

    public String getShiippingSn() {
        return shiippingSn;
    }

    public void setShiippingSn(String shiippingSn) {
        this.shiippingSn = shiippingSn;
    }

    public int getIsComment() {
        return isComment;
    }

    public void setIsComment(int isComment) {
        this.isComment = isComment;
    }

    /**
     * @return 返回此订单的商品数量总和
     */
    public int getOrderTotalNumber() {
        // Starting at 0 means a list that isNull rejects yields 0 rather than an exception.
        int count = 0;
        if (!CommonUtility.Utility.isNull(orderDetails)) {
            for (GoodsServiceDetail goodsServiceDetail : orderDetails) {
                // Sums quantities rather than counting lines: details with goods numbers 2 and 3
                // give 5, not 2. This is int addition, so an extremely large total would wrap
                // around.
                count += goodsServiceDetail.getGoodsNumber();
            }
        }

        return count;
    }

    public List<GoodsServiceDetail> getOrderDetails() {
        return orderDetails;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    /**
     * Stores the reference as given, so later changes to that list show up in getOrderTotalNumber.
     */
    public void setOrderDetails(List<GoodsServiceDetail> orderDetails) {
        this.orderDetails = orderDetails;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }


    public void setTotalPayee(int totalPayee) {
        this.totalPayee = totalPayee;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setOrderImg(String orderImg) {
        this.orderImg = orderImg;
    }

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

    public int getTotalPayee() {
        return totalPayee;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getOrderImg() {
        return orderImg;
    }

    public float getShippingPayee() {
        return shippingPayee;
    }

    public void setShippingPayee(float shippingPayee) {
        this.shippingPayee = shippingPayee;
    }
}
