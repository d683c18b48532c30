/*
 * Serializable record of one sub-item of an order, with ids, name, prices, count, 1/0 flags and
 * service fields, each read and written through plain accessors. Two getters convert: getSalePrice
 * and getMarketPrice return the stored value divided by 100, while getRealPrice returns realPrice
 * unchanged. Setters store values as given, so setSalePrice(1990) followed by getSalePrice()
 * yields 19.9, not 1990.
 */
package com.evdetec.patient.order.entity;

import java.io.Serializable;

public class GoodsServiceDetail implements Serializable {
    private long doctorId;
    /**
     * 子商品id
     */
    private int id;


    /**
     * 父商品id
     */
    private int orderId;
    /**
     * 子商品在大商品中id
     */
    private int goodsId;
    /**
     * 子商品名称
     */
    private String goodsName;
    /**
     * 商品的原价
     */
    private float salePrice;
    /**
     * 商品的实际价格，分摊优惠券、活动优惠价格后的价格
     */
    private float realPrice;
    /**
     * 	商品的数量
     */
    private int goodsNumber;
    /**
     * 是否实物商品 1：是 0：否
     */
    private int isReal;
    /**
     * 是否赠品 1：是 0：否
     */
    private int isGift;
    /**
     * 是否是服务 1：是 0：否
     */
    private int isService;

    /**
     * 0-图文咨询,1-专属咨询,2-模块关怀,3-定时关怀
     */
    private int serviceType;
    private int serviceBillingNum;   //计费次数

    /**
     * Boxed, so it can be null when no tag is set, unlike the int fields, which default to 0.
     */
    private Integer serviceTagType;
    /**
     * Stored as given; only getMarketPrice scales it by 100.
     */
    private float marketPrice;
    private String thumbnailImage;
    private String subject;

    public Integer getServiceTagType() {
        return serviceTagType;
    }

    public void setServiceTagType(Integer serviceTagType) {
        this.serviceTagType = serviceTagType;
    }

    public int getServiceBillingNum() {
        return serviceBillingNum;
    }

    public void setServiceBillingNum(int serviceBillingNum) {
        this.serviceBillingNum = serviceBillingNum;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public long getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(long doctorId) {
        this.doctorId = doctorId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setSalePrice(float salePrice) {
        this.salePrice = salePrice;
    }

    public void setRealPrice(float realPrice) {
        this.realPrice = realPrice;
    }

    public void setGoodsNumber(int goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public void setIsReal(int isReal) {
        this.isReal = isReal;
    }

    public void setIsGift(int isGift) {
        this.isGift = isGift;
    }

    public void setIsService(int isService) {
        this.isService = isService;
    }

    public int getId() {
        return id;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public float getSalePrice() {
        // Divides on every read, so a stored 1990 returns 19.9, with float rounding.
        return salePrice / 100;
    }

    public float getRealPrice() {
        // Returned as stored with no division, unlike getSalePrice and getMarketPrice, so check
        // the scale before mixing these values.
        return realPrice;
    }

    public int getGoodsNumber() {
        return goodsNumber;
    }

    public int getIsReal() {
        // Flags are plain ints; nothing here checks that they are 0 or 1.
        return isReal;
    }

    public int getIsGift() {
        return isGift;
    }

    public int getIsService() {
        return isService;
    }

    public float getMarketPrice() {
        // Same scaling as getSalePrice: a stored 2500 returns 25.0.
        return marketPrice / 100;
    }

    public void setMarketPrice(float marketPrice) {
        this.marketPrice = marketPrice;
    }

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public void setThumbnailImage(String thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
