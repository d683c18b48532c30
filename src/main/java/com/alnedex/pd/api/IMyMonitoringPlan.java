package com.alnedex.pd.api;

import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

/**
 * 血糖监测计划
 */
public interface IMyMonitoringPlan {

    /** 患者的某个监测计划 (domain 为 Monitor) */
    @GET("/weitang/monitor_plan/patients/{patientId}/plans/{planId}")
    Observable<JSONObject> getMonitorPlan(@Path("patientId") long patientId, @Path("planId") int planId);
}
