package com.evdetec.patient.order.entity;

import java.io.Serializable;

/**
 * A delivery address of the user.
 */
public class Address implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String mobile;
    private String province;
    private int provinceId;
    private String city;
    private int cityId;
    private String district;
    private int districtId;
    /** Street and house; the region is in province, city and district. */
    private String address;
    /** 0 when none was given. */
    private int postcode;
    /** 1 for the default address. */
    private int isDefault;
    /** Set on the list when the address is the only one, so it cannot be unset as default. */
    private transient boolean isNotShowCheckBox;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public int getDistrictId() {
        return districtId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPostcode() {
        return postcode;
    }

    public void setPostcode(int postcode) {
        this.postcode = postcode;
    }

    public boolean getIsDefault() {
        return isDefault == 1;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public boolean getIsNotShowCheckBox() {
        return isNotShowCheckBox;
    }

    public void setIsNotShowCheckBox(boolean isNotShowCheckBox) {
        this.isNotShowCheckBox = isNotShowCheckBox;
    }
}
