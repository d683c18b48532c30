/*
 * Serializable task or sign-in entry made of public fields. IntegralTaskAdapter reads type, name,
 * picUrl, displayGroupName, awardAmount, the current and maximum award times, currentAwardCredits
 * and isCompleted. loginList holds per-day sign-in entries.
 */
package com.evdetec.patient.integral.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Integral implements Serializable{
    public int type;
    public int accuSignDays;//累计签到天数
    public int awardAmount;//抽中的积分
    public int continueLoginDays;//连续登陆天数
    public int currentAwardTimes;//当前获取积分的次数
    public int maxAwardTimes;//允许获取积分最大次数

    public int currentAwardCredits;
    public int maxAwardCredits;//最大积分数额
    public int leftTimes;//拼手气剩余次数


    public String name;//名称
    public String picUrl;

    public int displayGroupId;
    public String displayGroupName;

    public int acquireTimes;
    public int frequency;
    public int requiredActionTimes;

    public String[] descriptionList;

    public int id;

    public ArrayList<SignInIntegral> loginList;

    public boolean isCompleted;
}
