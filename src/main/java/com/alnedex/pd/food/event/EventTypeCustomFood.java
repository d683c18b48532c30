/*
 * Carries a change to a photo-entered food: the kind of change (per its comment, 0 adds and 3
 * deletes) and the meal bean it concerns. Both are fixed when the event is constructed.
 */
package com.alnedex.pd.food.event;

import com.alnedex.pd.record.content.food.FoodMealBean;

/**
 * 拍照录入的食物：type 0 为新增，3 为删除；foodMealBean 是该食物
 */
public class EventTypeCustomFood {

    private int          mType;
    private FoodMealBean mFoodMealBean;

    public EventTypeCustomFood(int type, FoodMealBean foodMealBean) {
        this.mType = type;
        this.mFoodMealBean = foodMealBean;
    }

    public int getType() {
        return mType;
    }

    public FoodMealBean getFoodMealBean() {
        return mFoodMealBean;
    }
}
