package com.alnedex.pd.api;

import org.json.JSONObject;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * 广告位
 */
public interface IBannerService {

    /**
     * 某广告位的广告 (tags, role, 可选 attribute / attributeValue)；extendedProperties 里以 "tag" + 广告位为键
     */
    @GET("/weitang/banners/users")
    Observable<JSONObject> fetchBanner(@QueryMap Map<String, Object> queryMap);
}
