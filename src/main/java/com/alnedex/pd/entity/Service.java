/*
 * Holds one service as public fields. Price and billing values are strings and must be parsed
 * before any calculation.
 */
package com.alnedex.pd.entity;

import java.io.Serializable;

/**
 * 医生提供的一项服务。价格与计费字段是文字，计算前先转成数字。
 */
public class Service implements Serializable {

    public int     serviceId;
    public int     configId;
    public String  logo;
    public String  serviceName;
    public String  description;
    public String  descriptionUrl;
    /** 状态 */
    public int     status;
    /** 每月名额是否已满 */
    public boolean isFull;
    /** 我是否已在其中 */
    public boolean isPublished;
    /** 计费间隔数 */
    public String  billingBum;
    /** 计费间隔类型：月、周、次 */
    public String  billingType;
    /** 当月售价 */
    public String  salesPrice;
    /** 已兑换的人数 */
    public int     exchangeAmount;
    /** 是否可用积分兑换 */
    public boolean isExchange;
}
