package com.alnedex.pd.api;

import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * 瞬感 (连续血糖) 与指尖血糖的达标率
 */
public interface ISGSugarRecord {

    /** 近几周的达标率 (domain 为 {SG_DATA, FINGER_DATA}) */
    @GET("/weitang/sgSugarRecord/standard_rate")
    Observable<JSONObject> sugarData(@Query("patientId") String patientId);
}
