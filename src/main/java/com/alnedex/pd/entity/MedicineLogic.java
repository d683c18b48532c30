/*
 * Holds one medication advice rule as read-only data: a time slot, a low or high flag, four float
 * thresholds and four matching advice strings.
 */
package com.alnedex.pd.entity;

/**
 * 一条用药建议规则：测量时段 (timeLevel，血糖时段编码) 与血糖偏低 (sugarType 1) 或偏高 (sugarType 2) 时，
 * 按 lowMin、lowMiddle、lowMax、lowLarge 分出的几档各自的建议 (suggest*)
 */
public class MedicineLogic {

    private int    timeLevel;
    private int    sugarType;
    /**
     * The four thresholds are plain floats; this class does not check that they are ordered, so
     * any code that picks a band from them depends on the data.
     */
    private float  lowMin;
    private float  lowMiddle;
    private float  lowMax;
    private float  lowLarge;
    private String suggestMin;
    private String suggestMiddle;
    private String suggestMax;
    private String suggestLarge;

    public int getTimeLevel() {
        return timeLevel;
    }

    public int getSugarType() {
        return sugarType;
    }

    public float getLowMin() {
        return lowMin;
    }

    public float getLowMiddle() {
        return lowMiddle;
    }

    public float getLowMax() {
        return lowMax;
    }

    public float getLowLarge() {
        return lowLarge;
    }

    public String getSuggestMin() {
        return suggestMin;
    }

    public String getSuggestMiddle() {
        return suggestMiddle;
    }

    public String getSuggestMax() {
        return suggestMax;
    }

    public String getSuggestLarge() {
        return suggestLarge;
    }
}
