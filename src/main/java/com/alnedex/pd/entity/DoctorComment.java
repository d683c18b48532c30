/*
 * Holds one patient review as public fields: reviewer, text, and three float scores, with no
 * checks on their range.
 */
package com.alnedex.pd.entity;

import java.io.Serializable;

/**
 * 患者对医生的一条评价：三项评分 (1-5) 与内容
 */
public class DoctorComment implements Serializable {

    public String patientName;
    public String patientAvatar;
    public String content;
    /** 解决问题 */
    public float  problemSolving;
    /** 回复速度 */
    public float  responseSpeed;
    /** 沟通态度 */
    public float  communicateAttitude;
}
