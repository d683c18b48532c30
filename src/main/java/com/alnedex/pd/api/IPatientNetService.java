package com.alnedex.pd.api;

import org.json.JSONObject;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import rx.Observable;

/**
 * 患者资料与方案属性
 */
public interface IPatientNetService {

    /** 更新资料 (只带要改的字段) */
    @POST("/weitang/patients/update_profile")
    Observable<JSONObject> updateUserProfile(@Body Map<String, Object> params);

    /** “我的”页其它配置 (domain.scoreMall 等) */
    @GET("/weitang/patients/home/other_config")
    Observable<JSONObject> fetchHomeOtherConfig();

    /** 患者是否已有方案属性 (domain 为 true / false) */
    @GET("/weitang/patients/property/has_property")
    Observable<JSONObject> getHasProperty();

    /** 资料改动后方案属性是否会改变 (domain 为 true / false) */
    @GET("/weitang/patients/property/has_change")
    Observable<JSONObject> getHasPropertyChange();

    /** 按新资料更新方案属性 (提醒随之更新) */
    @POST("/weitang/patients/property/update_change")
    Observable<JSONObject> getUpdatePropertyChange();

    /** 保持原来的方案属性 */
    @POST("/weitang/patients/property/keep_change")
    Observable<JSONObject> getKeepPropertyChange();
}
