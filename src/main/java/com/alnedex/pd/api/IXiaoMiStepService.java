/*
 * Retrofit service that fetches step data as an RxJava Observable of StepData, taking the full
 * request URL and the query parameters on each call.
 */
package com.alnedex.pd.api;

import com.alnedex.pd.entity.StepData;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

public interface IXiaoMiStepService {
    String REQUEST_GET_USER_STEP_DATA = "https://openapi.mi-ae.cn/user/stepData.json";

    /** 获取计步数据 */
    @GET
    Observable<StepData> getStepData(@Url String url, @QueryMap Map<String, Object> queryMap);
}
