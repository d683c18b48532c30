/*
 * Retrofit declaration of a pedometer summary request whose query parameters are passed as a map.
 */
package com.alnedex.py.record.sport.Inter;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface IXiaoMiPedometerNetService {
    @GET("https://hmservice.mi-ae.com.cn/user/summary/getData")
    void getPedometerData(@QueryMap Map<String, String> options);
}
