/*
 * Holds one point change as read-only data. A negative amount is spending.
 */
package com.alnedex.pd.entity;

import java.io.Serializable;

/**
 * 一条体验金 (积分) 变动：数额 (负数为支出)、说明、图标与时间；随 intent 传给明细页，故可序列化
 */
public class ScoreRecord implements Serializable {

    private int    amount;
    private String description;
    private String creditLogo;
    /**
     * A Long, so a missing time is null; unboxing it into a long throws.
     */
    private Long   createTime;

    public int getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getCreditLogo() {
        return creditLogo;
    }

    public Long getCreateTime() {
        return createTime;
    }
}
