package com.alnedex.pd.api;

import org.json.JSONObject;

import retrofit2.http.GET;
import rx.Observable;

/**
 * 体验金 (积分)
 */
public interface IIntegralService {

    /** 总体验金 (domain 为数额) */
    @GET("/weitang/credits/patients/amount")
    Observable<JSONObject> getTotalIntegral();
}
