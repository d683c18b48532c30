package com.alnedex.pd.api;

import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.POST;
import rx.Observable;

/**
 * 步数换金币
 */
public interface IStepsExchangeService {

    /** 计步活动首页配置 (domain 为 {yesterdayAmount, sumAmount, isExchange, ...}) */
    @GET("/weitang/steps_exchange/activity/home_config")
    Observable<JSONObject> homeConfig();

    /** 领取昨天的金币 */
    @POST("/weitang/steps_exchange/receive")
    Observable<JSONObject> receive();
}
