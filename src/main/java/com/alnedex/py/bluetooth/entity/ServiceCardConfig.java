/*
 * Holds a service card's display settings and turns its stored color strings into Android color
 * ints. Empty values and values not in 0x form fall back to app color resources. The adapter reads
 * the logo and both colors when it binds a card.
 */
package com.alnedex.py.bluetooth.entity;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.alnedex.py.R;

import java.io.Serializable;

public class ServiceCardConfig implements Serializable {
    private int serviceType;
    /**服务卡血糖版颜色**/
    private String colorCardSugar;
    private String colorCardSugarLine;
    /**
     * 服务卡logo图标
     */
    private String logo;
    /**
     * 是否显示服务卡医生名字
     */
    private boolean doctorNameShow;

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public String getColorCardSugar() {
        return colorCardSugar;
    }

    public void setColorCardSugar(String colorCardSugar) {
        this.colorCardSugar = colorCardSugar;
    }

    public String getColorCardSugarLine() {
        return colorCardSugarLine;
    }

    public void setColorCardSugarLine(String colorCardSugarLine) {
        this.colorCardSugarLine = colorCardSugarLine;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public boolean isDoctorNameShow() {
        return doctorNameShow;
    }

    public void setDoctorNameShow(boolean doctorNameShow) {
        this.doctorNameShow = doctorNameShow;
    }

    /**
     * Example: "0xFF3366" becomes "#FF3366" and is parsed by Color.parseColor; null, "" or
     * "#FF3366" return R.color.c_card_picture. A 0x value with bad hex digits makes parseColor
     * throw IllegalArgumentException.
     */
    public int getColorCard(Context context) {
        if (TextUtils.isEmpty(colorCardSugar)) {
            return context.getResources().getColor(R.color.c_card_picture);
        }
        return colorCardSugar.startsWith("0x") ? Color.parseColor(colorCardSugar.replaceFirst("0x", "#")) : context.getResources().getColor(R.color.c_card_picture);
    }

    /**
     * Same rules as getColorCard, with R.color.c_card_picture_line as the fallback.
     */
    public int getColorCardLine(Context context) {
        if (TextUtils.isEmpty(colorCardSugarLine)) {
            return context.getResources().getColor(R.color.c_card_picture_line);
        }
        return colorCardSugarLine.startsWith("0x") ? Color.parseColor(colorCardSugarLine.replaceFirst("0x", "#")) : context.getResources().getColor(R.color.c_card_picture_line);
    }
}
