/*
 * Holds the blood sugar targets as strings and grades readings against them. Each getter parses
 * its string and falls back to that target's default when the string is null or not a number.
 * getBloodSugarLevel checks fixed clinical thresholds and the targets in a set order to give a
 * level from -3 to 3. The colour methods turn that level into one colour or a two-colour gradient.
 */
package com.alnedex.pd.goal.entity;

import java.io.Serializable;

/**
 * 控糖目标：血糖的下限 (glucopenia_low)、空腹/餐前上限 (FBG_high)、非空腹上限 (NFBG_high) 和糖化血红蛋白目标
 * (HbA1c_low)，单位 mmol/L 与 %，以字符串保存，与服务器的字段同名。
 */
public class ManageGoalEntity implements Serializable {

    /**
     * Used by initManagerGoal and whenever a stored target fails to parse.
     */
    private static final float DEFAULT_GLUCOPENIA_LOW = 3.9f;
    private static final float DEFAULT_FBG_HIGH       = 7.0f;
    private static final float DEFAULT_NFBG_HIGH      = 10.0f;
    private static final float DEFAULT_HBA1C_LOW      = 7.0f;

    /** 低于此值为严重低血糖 */
    private static final float SEVERE_LOW   = 2.8f;
    /** 低于此值为低血糖 */
    private static final float HYPOGLYCEMIA = 3.9f;
    /** 高于此值可能出现尿酮体 */
    private static final float KETONE_HIGH  = 13.9f;
    /** 高于此值为血糖过高 */
    private static final float SEVERE_HIGH  = 16.7f;

    private static final int COLOR_SEVERE_LOW  = 0xff3f6fd8;
    private static final int COLOR_LOW         = 0xff4fa5ef;
    /** 达标: the colour the record tab counts as on target (-14560883) */
    private static final int COLOR_NORMAL      = 0xff21d18d;
    private static final int COLOR_HIGH        = 0xfff5a623;
    private static final int COLOR_SIDE_HIGH   = 0xfff2703a;
    private static final int COLOR_SEVERE_HIGH = 0xffe94e4e;
    /** 刻度尺的默认渐变 (达标) */
    private static final int COLOR_REEL_START  = 0xff21d18d;
    private static final int COLOR_REEL_END    = 0xff36e9f7;

    public String glucopenia_low;
    public String FBG_high;
    public String NFBG_high;
    public String HbA1c_low;

    /**
     * 恢复为默认目标，返回自身
     */
    public ManageGoalEntity initManagerGoal() {
        // String.valueOf(3.9f) gives "3.9", so a reset goal holds the same text a user would type.
        glucopenia_low = String.valueOf(DEFAULT_GLUCOPENIA_LOW);
        FBG_high = String.valueOf(DEFAULT_FBG_HIGH);
        NFBG_high = String.valueOf(DEFAULT_NFBG_HIGH);
        HbA1c_low = String.valueOf(DEFAULT_HBA1C_LOW);
        return this;
    }

    public static float getDefaultNFBGHigh() {
        return DEFAULT_NFBG_HIGH;
    }

    public static float getDefaultGlucopeniaLow() {
        return DEFAULT_GLUCOPENIA_LOW;
    }

    public double getGlucopeniaLow() {
        return parse(glucopenia_low, DEFAULT_GLUCOPENIA_LOW);
    }

    private double getFBGHigh() {
        return parse(FBG_high, DEFAULT_FBG_HIGH);
    }

    public double getNFBGHigh() {
        return parse(NFBG_high, DEFAULT_NFBG_HIGH);
    }

    /**
     * 该测量时段的上限：餐前 (早餐前 1、午餐前 3、晚餐前 5) 用 FBG_high，其余时段用 NFBG_high
     */
    private double getHigh(String situation) {
        // Situations are compared as strings. A null or unknown situation falls through to the
        // non-fasting limit.
        if ("1".equals(situation) || "3".equals(situation) || "5".equals(situation)) {
            return getFBGHigh();
        }
        return getNFBGHigh();
    }

    /**
     * 血糖值相对目标的等级：-3 严重低血糖，-2 低血糖，-1 低于目标，0 达标，1 高于目标，2 偏高 (可能出现尿酮体)，3 过高
     */
    public int getBloodSugarLevel(String situation, double value) {
        // The fixed thresholds come first, so a reading under 3.9 is always -2 or -3 whatever the
        // goal says. -1 occurs only when glucopenia_low is above 3.9. With defaults and situation
        // "1", 7.0 gives 0 (the limit is inclusive), 8.0 gives 1, 14.0 gives 2 and 16.7 gives 3.
        // If a limit is set at 13.9 or higher, readings up to it still count as 0.
        if (value < SEVERE_LOW) return -3;
        if (value < HYPOGLYCEMIA) return -2;
        if (value < getGlucopeniaLow()) return -1;
        if (value <= getHigh(situation)) return 0;
        if (value < KETONE_HIGH) return 1;
        if (value < SEVERE_HIGH) return 2;
        return 3;
    }

    /**
     * 血糖值的显示颜色：低于目标为蓝，达标为绿，高于目标由橙到红
     */
    public int getBloodSugarValueColor(String situation, double value) {
        // Levels -3 and -2 share one colour.
        switch (getBloodSugarLevel(situation, value)) {
            case -3:
            case -2:
                return COLOR_SEVERE_LOW;
            case -1:
                return COLOR_LOW;
            case 0:
                return COLOR_NORMAL;
            case 1:
                return COLOR_HIGH;
            case 2:
                return COLOR_SIDE_HIGH;
            // Reached only by level 3.
            default:
                return COLOR_SEVERE_HIGH;
        }
    }

    /**
     * 渐变用的两种颜色 {起始色, 结束色}：达标时绿色渐变，低于目标蓝色渐变，高于目标由该等级的颜色渐变到红色
     */
    public int[] getBloodSugarValueGradientColor(String situation, float value) {
        // The float value is widened to double. Every level below target gets the same blue
        // gradient, and an on-target reading gets the same green at both ends, so it shows flat.
        int level = getBloodSugarLevel(situation, value);
        int color = getBloodSugarValueColor(situation, value);
        if (level < 0) return new int[]{COLOR_LOW, COLOR_SEVERE_LOW};
        if (level == 0) return new int[]{COLOR_NORMAL, COLOR_NORMAL};
        return new int[]{color, COLOR_SEVERE_HIGH};
    }

    /**
     * 录入血糖时刻度尺的渐变色 {起始色, 结束色}：达标时为默认的绿到青，低于目标蓝色渐变，高于目标由该等级的颜色渐变到红色
     */
    public int[] getBloodSugarReelColor(String situation, double value) {
        // Same grading as the gradient above, except that an on-target reading gets the
        // green-to-cyan reel gradient instead of flat green.
        int level = getBloodSugarLevel(situation, value);
        if (level < 0) return new int[]{COLOR_LOW, COLOR_SEVERE_LOW};
        if (level == 0) return new int[]{COLOR_REEL_START, COLOR_REEL_END};
        return new int[]{getBloodSugarValueColor(situation, value), COLOR_SEVERE_HIGH};
    }

    /**
     * Float.parseFloat throws on both null and malformed text, and catching Exception covers both
     * cases. The result keeps float precision, matching the float thresholds it is compared with.
     */
    private static double parse(String value, float defaultValue) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
