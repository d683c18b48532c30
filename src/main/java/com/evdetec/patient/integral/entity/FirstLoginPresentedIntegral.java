/*
 * Serializable first-login bonus: credits per record kind, the day number and the points
 * presented.
 */
package com.evdetec.patient.integral.entity;

import java.io.Serializable;

public class FirstLoginPresentedIntegral implements Serializable {

    public int bloodSugarRecords;//血糖记录积分
    public int dietRecords;//饮食记录积分
    public int drugRecords;//药物记录积分
    public int stepRecords;//使用计步器积分
    public int talkTimesWithDoctor;//随机聊天使用时长

    public int days;//第几天
    public int presentPoints;//赠送积分
}
