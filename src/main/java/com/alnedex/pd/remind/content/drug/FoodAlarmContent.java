/*
 * Holds the daily total as a string, with only a getter.
 */
package com.alnedex.pd.remind.content.drug;

/**
 * 饮食计划提醒的内容 (Rmd.content)：每日总热量 (千卡)，没有计划时为空
 */
public class FoodAlarmContent {

    private String totalHeat;

    public String getTotalHeat() {
        return totalHeat;
    }
}
