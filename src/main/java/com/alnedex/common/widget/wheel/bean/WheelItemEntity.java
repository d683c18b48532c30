package com.alnedex.common.widget.wheel.bean;

/**
 * Describes what one wheel of a ThreeWheelView lists: a range of numbers, a list of days or a
 * list of WheelEntity items.
 */
public class WheelItemEntity {
    /**
     * The numbers minValue..maxValue, reported as their text.
     */
    public static final int TYPE_NUMBER = 1;
    /**
     * A list of days (WheelEntity aliases in yyyy-MM-dd), reported as the alias.
     */
    public static final int TYPE_DATE = 2;
    /**
     * The WheelEntity items of setWheelEntities, reported as the WheelEntity itself.
     */
    public static final int TYPE_ENTITY = 3;

    private int itemType = TYPE_NUMBER;
    private int minValue;
    private int maxValue;
    /**
     * Numbers below 10 are shown with a leading zero ("05").
     */
    private boolean autoPlus0;
    private WheelEntity[] wheelEntities;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public boolean isAutoPlus0() {
        return autoPlus0;
    }

    public void setAutoPlus0(boolean autoPlus0) {
        this.autoPlus0 = autoPlus0;
    }

    public WheelEntity[] getWheelEntities() {
        return wheelEntities;
    }

    public void setWheelEntities(WheelEntity[] wheelEntities) {
        this.wheelEntities = wheelEntities;
    }
}
