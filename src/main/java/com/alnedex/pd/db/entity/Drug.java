/*
 * Serializable record of one drug, with a nullable Long _id plus string fields set through the
 * constructors or setters. Two getters change what the raw field holds: getName replaces the name
 * when the record counts as "other", and getType substitutes "-1" for a type that
 * CommonUtility.Utility.isNull reports as null.
 */
package com.alnedex.pd.db.entity;

import com.alnedex.common.utility.CommonUtility;

import java.io.Serializable;

public class Drug implements Serializable {

    /**
     * Kept apart from the string id; isOther reads only the string id.
     */
    private Long _id;

    private String business_name;
    private String form;
    private String general_name;
    private String group_id;
    private String how_to;
    private String id;
    private String is_del;
    private String last_modify_time;
    private String medicine_code;
    private String name;
    private String short_strength;
    private String strength;
    private String tag;
    private String type;
    private String unit;

    public Drug() {
    }

    /**
     * Sets only _id; every other field stays null until a setter is called.
     */
    public Drug(Long _id) {
        this._id = _id;
    }

    /**
     * Arguments follow the field order, so two adjacent Strings swapped at a call site compile
     * without error.
     */
    public Drug(Long _id, String business_name, String form, String general_name,
    		String group_id, String how_to, String id, String is_del,
    		String last_modify_time, String medicine_code, String name,
    		String short_strength, String strength, String tag, String type,
    		String unit) {
    	super();
    	this._id = _id;
    	this.business_name = business_name;
    	this.form = form;
    	this.general_name = general_name;
    	this.group_id = group_id;
    	this.how_to = how_to;
    	this.id = id;
    	this.is_del = is_del;
    	this.last_modify_time = last_modify_time;
    	this.medicine_code = medicine_code;
    	this.name = name;
    	this.short_strength = short_strength;
    	this.strength = strength;
    	this.tag = tag;
    	this.type = type;
    	this.unit = unit;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

	public String getBusiness_name() {
		return business_name;
	}

	public void setBusiness_name(String business_name) {
		this.business_name = business_name;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getGeneral_name() {
		return general_name;
	}

	public void setGeneral_name(String general_name) {
		this.general_name = general_name;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getHow_to() {
		return how_to;
	}

	public void setHow_to(String how_to) {
		this.how_to = how_to;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIs_del() {
		return is_del;
	}

	public void setIs_del(String is_del) {
		this.is_del = is_del;
	}

	public String getLast_modify_time() {
		return last_modify_time;
	}

	public void setLast_modify_time(String last_modify_time) {
		this.last_modify_time = last_modify_time;
	}

	public String getMedicine_code() {
		return medicine_code;
	}

	public void setMedicine_code(String medicine_code) {
		this.medicine_code = medicine_code;
	}

	/**
	 * For id "999" this overwrites the stored name with "其它", so the original name is lost for
	 * good, even for later serialization.
	 */
	public String getName() {
		if(isOther()){
			name = "其它";
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShort_strength() {
		return short_strength;
	}

	public void setShort_strength(String short_strength) {
		this.short_strength = short_strength;
	}

	public String getStrength() {
		return strength;
	}

	public void setStrength(String strength) {
		this.strength = strength;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Only the returned value is replaced; the field keeps its raw value, and setType(null)
	 * followed by getType() yields "-1".
	 */
	public String getType() {
		return CommonUtility.Utility.isNull(type)?"-1":type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Putting the constant first makes a null id return false instead of throwing.
	 */
	public boolean isOther(){
		return "999".equals(getId());
	}

}
