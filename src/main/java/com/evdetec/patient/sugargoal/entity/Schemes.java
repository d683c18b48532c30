/*
 * Serializable set of goal values for one scheme; the result screen prints each float and hides
 * the one-hour row when it is zero.
 */
package com.evdetec.patient.sugargoal.entity;

import java.io.Serializable;

public class Schemes
        implements Serializable {
    public float    afterMeal;              //餐后
    public float    beforeMeal;             //餐前
    public float    hba1c;                  //糖化
    public float    lowLimit;               //低血糖
    public float    oneHourAfterMeal;       //一小时餐后
    public String   name;
    public int      id;
}
