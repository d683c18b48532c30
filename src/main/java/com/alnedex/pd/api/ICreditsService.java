package com.alnedex.pd.api;

import org.json.JSONObject;

import retrofit2.http.POST;
import rx.Observable;

/**
 * 积分
 */
public interface ICreditsService {

    /** 每日签到 (itemList 为得到的积分 SignInIntegral) */
    @POST("/weitang/credits/patients/promotions/daily_login")
    Observable<JSONObject> signIn();
}
