/*
 * Carries a change to the user's own foods: the kind of change as an int (per its comment, 2 is an
 * edit) and the food concerned. Both are set in the constructor.
 */
package com.alnedex.pd.food.event;

import com.alnedex.pd.db.entity.MyFood;

/**
 * “我的食物”有变化：type 是操作的种类 (2 为修改)，myFood 是操作的食物
 */
public class EventMyFood {

    private int    mType;
    private MyFood mMyFood;

    public EventMyFood(int type, MyFood myFood) {
        this.mType = type;
        this.mMyFood = myFood;
    }

    public int getType() {
        return mType;
    }

    public MyFood getMyFood() {
        return mMyFood;
    }
}
