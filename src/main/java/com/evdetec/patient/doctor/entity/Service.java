/*
 * Serializable record of one purchasable service: its ids, display text and logo, billing interval
 * and price as strings, a monthly quota flag and exchange details.
 */
package com.evdetec.patient.doctor.entity;

import java.io.Serializable;

public class Service implements Serializable{

	public int serviceId;
	public int configId;
	public String logo;
	public String serviceName;
	public String description;
	public int status;// 状态
	public boolean isFull;// 每月限制名额是否已满.
	public boolean isPublished; // 我是否包括在其中

	public String billingBum;// 计费间隔数
	public String billingType;// 计费间隔类型,月/周,
	public String salesPrice; // 当月此服务售价
	public int exchangeAmount; // 预援的金额
	public boolean isExchange; // 是否可兑换
	public String descriptionUrl;
}
