/*
 * Links a doctor to one of their services, holding the attached Doctor, billing fields and price
 * amounts in fen, plus helpers that turn those into display values.
 */
package com.evdetec.patient.doctor.entity;

import com.alnedex.common.utility.CommonUtility;
import com.alnedex.pd.entity.Doctor;

import java.io.Serializable;

public class Service2Doctor implements Serializable {

	public int doctorId;
	public int serviceId;
	public int serviceType;
	public int isPublished; //  是否在其中
	public String billingType;//    计费间隔类型
	public int billingNum;//    计费间隔数
	public String serviceName;//    服务名称
	public String logo;    //服务LOGO地址
	public String descriptionUrl;    //服务详情页Url
	public int salesPrice;// 售价(分)
	public double dueAmount;// 现价(分)
	public double originDueAmount;// 原价(分)

	/**
	 * Divides by 100 to turn fen into yuan, so 1990 gives 19.9.
	 */
	public double getOriginDueAmount() {
		return originDueAmount / 100;
	}

	public void setOriginDueAmount(double originDueAmount) {
		this.originDueAmount = originDueAmount;
	}
	public Doctor doctor;
	private int praiseRate;
	public String messageLogo;

	public double getDueAmountYuan() {
		return dueAmount / 100;
	}

	/**
	 * Whole-yuan amounts print without decimals: 2000 fen gives "20", while 1990 fen is formatted
	 * with 2 decimals.
	 */
	public String getDueAmountYuanInteger() {
		if (getDueAmountYuan() % 1 == 0)
			return CommonUtility.formatString((int)getDueAmountYuan());
		else
			return CommonUtility.Utility.formatDouble2String(getDueAmountYuan(), 2);
	}

	public boolean isPublished() {
		return isPublished == 1;
	}

	/**
	 * A stored rate of 0 displays as "100%". Other values are passed with "%" to formatString.
	 */
	public String getPraiseRate() {
		return praiseRate == 0 ? "100%" : CommonUtility.formatString(praiseRate, "%");
	}
}
