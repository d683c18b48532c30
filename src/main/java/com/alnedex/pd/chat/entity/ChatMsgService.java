/*
 * One service of a doctor thread, filled from the server's JSON. The instance helpers classify it
 * by serviceType (3 phone, 5 follow-up) and report agreement from agreeStatus. The static helpers
 * work from a bare type or billing string: they test a billing string against the monthly and
 * per-use constants and map a type to its color.
 */
package com.alnedex.pd.chat.entity;

import java.io.Serializable;

/**
 * 会话里的一项服务 (/weitang/messages/threads/message_records 的 domain.services)：服务的种类、计费方式，
 * 是否已同意服务声明 (agreeStatus 1)，是否已结束，评价及其审核状态 (commentStatus：1 审核中，2 已通过，3 未通过)
 */
public class ChatMsgService implements Serializable {

    /** serviceType：电话咨询 */
    public static final int SERVICE_TYPE_TEL         = 3;
    /** serviceType：爱心随访 */
    public static final int SERVICE_TYPE_LOVE_FOLLOW = 5;
    /** billingType：按月的管家服务 */
    public static final String BILLING_MONTH = "month";
    /** billingType：按次的单次服务 */
    public static final String BILLING_TIMES = "times";

    public int     id;
    public String  serviceName;
    public int     serviceType;
    public String  billingType;
    public boolean isClosed;
    public String  comment;
    public int     commentStatus;
    private int    agreeStatus;
    private String agreeSummary;
    private String agreeUrl;

    /**
     * Only the value 1 counts as agreed; the default 0 and any other value do not.
     */
    public boolean isAgree() {
        return agreeStatus == 1;
    }

    public void setAgreeStatus(int agreeStatus) {
        this.agreeStatus = agreeStatus;
    }

    /** 服务声明的摘要 */
    public String getAgreeSummary() {
        return agreeSummary;
    }

    /** 服务声明全文的地址 */
    public String getAgreeUrl() {
        return agreeUrl;
    }

    public boolean isLoveFollowUp() {
        return serviceType == SERVICE_TYPE_LOVE_FOLLOW;
    }

    public boolean isTelService() {
        return isTelService(serviceType);
    }

    /**
     * The static form serves callers that hold only the type number.
     */
    public static boolean isTelService(int serviceType) {
        return serviceType == SERVICE_TYPE_TEL;
    }

    /**
     * The constant's equals is called, so a null billingType gives false instead of throwing; the
     * same holds for isSingleService.
     */
    public static boolean isGuanJiaService(String billingType) {
        return BILLING_MONTH.equals(billingType);
    }

    public static boolean isSingleService(String billingType) {
        return BILLING_TIMES.equals(billingType);
    }

    /**
     * 服务列表里该种服务的色块颜色 (#RRGGBB)，没有专门颜色的种类为 null
     */
    public static String getServiceColorByType(int serviceType) {
        // Types 1, 2 and 4 also have colors, though they have no constants; e.g. 3 gives
        // "#fc9a2e", and any other type gives null, which callers must handle.
        switch (serviceType) {
            case 1:
                return "#30c17c";
            case 2:
                return "#6289d4";
            case SERVICE_TYPE_TEL:
                return "#fc9a2e";
            case 4:
                return "#fc522e";
            case SERVICE_TYPE_LOVE_FOLLOW:
                return "#e35b9a";
            default:
                return null;
        }
    }
}
