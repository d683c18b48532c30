package com.alnedex.pd.api;

import org.json.JSONObject;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * 预约的服务
 */
public interface INewServiceRegisterService {

    /** 患者预约的服务 (patientId；itemList 为 NewServiceDetails) */
    @GET("/weitang/service_register/patients/list")
    Observable<JSONObject> getNewService(@QueryMap Map<String, Object> params);
}
