/*
 * One goods or service line of OrderInfo.orderDetails, read only through getters; the line's own
 * id has no getter.
 */
package com.alnedex.pd.pay.entity;

import java.io.Serializable;

/**
 * 订单里的一项商品或服务：价格单位为元，实付 (realPrice) 单位为分
 */
public class GoodsServiceDetail implements Serializable {

    private int     id;
    private int     goodsId;
    /** 服务的医生 */
    private long    doctorId;
    private String  goodsName;
    private String  subject;
    private String  thumbnailImage;
    private int     goodsNumber;
    private float   salePrice;
    private float   marketPrice;
    /**
     * Its unit differs from salePrice and marketPrice, so convert before comparing or adding them.
     */
    private float   realPrice;
    /** 1 为服务 */
    private int     isService;
    /**
     * Boxed, so it can be null when the line carries no tag.
     */
    private Integer serviceTagType;

    public int getGoodsId() {
        return goodsId;
    }

    public long getDoctorId() {
        return doctorId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getSubject() {
        return subject;
    }

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public int getGoodsNumber() {
        return goodsNumber;
    }

    public float getSalePrice() {
        return salePrice;
    }

    public float getMarketPrice() {
        return marketPrice;
    }

    public float getRealPrice() {
        return realPrice;
    }

    public int getIsService() {
        return isService;
    }

    public Integer getServiceTagType() {
        return serviceTagType;
    }
}
