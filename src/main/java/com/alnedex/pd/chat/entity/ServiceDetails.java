/*
 * Carries one of the user's services, with prices stored in fen. A second constructor wraps a
 * new-line service: it marks it with serviceType -1 and leaves the other fields at their defaults.
 * getNewServiceContent reads the tag name through that wrapper.
 */
package com.alnedex.pd.chat.entity;

import java.io.Serializable;

/**
 * 我的一项服务 (/weitang/services/order/list)：服务与医生的信息、计费、价格 (分) 与状态。
 * 新服务线的服务 serviceType 为 -1，内容在 getNewServiceDetails()。
 */
public class ServiceDetails implements Serializable {

    public int     serviceId;
    public String  serviceName;
    public int     serviceType;
    public String  billingType;
    /** 计费间隔数 (电话咨询为分钟数) */
    public int     billingNum;
    public String  descriptionUrl;
    public long    doctorUserId;
    public String  doctorName;
    public String  doctorAvatar;
    public int     role;
    public String  hospitalName;
    public boolean hasComment;
    public boolean isExchange;
    /** 现价，分 */
    private double dueAmount;
    /** 1 为已结束 */
    public int     isClosed;
    private NewServiceDetails newServiceDetails;

    public ServiceDetails() {
    }

    public ServiceDetails(NewServiceDetails newServiceDetails) {
        this.serviceType = -1;
        this.newServiceDetails = newServiceDetails;
    }

    public NewServiceDetails getNewServiceDetails() {
        return newServiceDetails;
    }

    /**
     * 新服务线的服务的说明 (标签名)，没有时为 null
     */
    public String getNewServiceContent() {
        return newServiceDetails == null ? null : newServiceDetails.getTagName();
    }

    public boolean isClosed() {
        // Only a value of exactly 1 counts as closed; 0 or any other value counts as open.
        return isClosed == 1;
    }

    /** 现价，元 */
    public double getDueAmountYuan() {
        // Divides fen by 100: a dueAmount of 1990 gives 19.9 yuan. The float variant divides first
        // and then casts.
        return dueAmount / 100;
    }

    public float getDueAmountYuanFloat() {
        return (float) (dueAmount / 100);
    }
}
