package com.alnedex.pd.api;

import org.json.JSONObject;

import retrofit2.http.GET;
import rx.Observable;

/**
 * 血糖
 */
public interface IBloodSugarService {

    /** 仪器自测入口的状态 (domain 为 {urlStatus, url}) */
    @GET("/weitang/bloodsugar/patients/self_check")
    Observable<JSONObject> showSelfCheckViewStatus();
}
