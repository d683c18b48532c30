/*
 * Serializable record of one scheme, with its id and name, an HbA1c value, before-meal, after-meal
 * and one-hour blood sugar targets, and a low-sugar threshold.
 */
package com.evdetec.patient.sugargoal.entity;

import java.io.Serializable;

public class Scheme implements Serializable {

    public int             id;        //方案ID
    public String          name;
    public float           hba1c;     //选择某方案id时的对应的糖化血红蛋白范围
    public float           beforeMeal;//餐前血糖
    public float           afterMeal; //餐后血糖
    public float           oneHourAfterMeal;//餐后一小时血糖
    public float           lowLimit;        //选择某方案id时的低血糖阈值
}
