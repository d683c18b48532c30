/*
 * Serializable sign-in day state: claimed flag, its credit and luck bonus.
 */
package com.evdetec.patient.integral.entity;

import java.io.Serializable;

public class SignInIntegral implements Serializable {
    public boolean isCompleted; // 是否领取
    public int credit; //签到积分
    public int gift; //拼手气更多积分
}
