package com.alnedex.pd.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * JSONObject that also carries the Serializable marker interface.
 */
public class BaseJSONObject extends JSONObject implements Serializable {

	public BaseJSONObject(){
		super();
	}

}
