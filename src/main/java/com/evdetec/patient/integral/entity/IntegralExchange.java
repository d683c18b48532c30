/*
 * Serializable service offered for credits: name, logo, description, user count and a tip.
 */
package com.evdetec.patient.integral.entity;

import java.io.Serializable;

/**
 * 积分服务
 */
public class IntegralExchange implements Serializable{
    public String serviceName;
    public String serviceLogo;
    public String serviceDescription;
    public int userNum;
    public String tips; //活动给出的提示
}
