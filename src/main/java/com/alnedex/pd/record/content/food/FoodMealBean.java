/*
 * Holds one food of a meal: name, picture, weight and nutrient texts, plus a source code that the
 * three isFrom checks compare with the constants. The weight has no plain setter; refreshData is
 * the only shown way to change it, and it clears the picture at the same time.
 */
package com.alnedex.pd.record.content.food;

import java.io.Serializable;

/**
 * 一餐里的一种食物。mealSource：0 来自系统食物库 (id 为食物库的 id，糖和热量按重量从食物库算出)，
 * 1 用户拍照自定义，2 来自“我的食物”。carbohydratePer / energyKal 是这份食物的糖 (克) 与热量 (千卡)，weight 是克数。
 */
public class FoodMealBean implements Serializable {

    public static final int SOURCE_SYSTEM_LIBRARY  = 0;
    public static final int SOURCE_USER_CUSTOM     = 1;
    public static final int SOURCE_MY_FOOD_LIBRARY = 2;

    public long   id;
    private String name;
    private String picture;
    private String weight;
    private String carbohydratePer;
    private String energyKal;
    /**
     * An int field defaults to 0, so a bean whose source was never set reports
     * isFromSystemFoodLibrary as true.
     */
    private int    mealSource;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getWeight() {
        return weight;
    }

    public String getCarbohydratePer() {
        return carbohydratePer;
    }

    public void setCarbohydratePer(String carbohydratePer) {
        this.carbohydratePer = carbohydratePer;
    }

    public String getEnergyKal() {
        return energyKal;
    }

    public void setEnergyKal(String energyKal) {
        this.energyKal = energyKal;
    }

    public void setMealSource(int mealSource) {
        this.mealSource = mealSource;
    }

    public boolean isFromSystemFoodLibrary() {
        return mealSource == SOURCE_SYSTEM_LIBRARY;
    }

    public boolean isFromUserCustom() {
        return mealSource == SOURCE_USER_CUSTOM;
    }

    public boolean isFromMyFoodLibrary() {
        return mealSource == SOURCE_MY_FOOD_LIBRARY;
    }

    /**
     * 改了食物库食物的重量：糖和热量要按新重量从食物库重新算，所以清掉图片，下次显示时重新填写
     */
    public void refreshData(float weight) {
        // String.valueOf writes 150f as "150.0", not "150". carbohydratePer and energyKal are left
        // as they were, so they keep the old weight's values until set again.
        this.weight = String.valueOf(weight);
        this.picture = null;
    }
}
