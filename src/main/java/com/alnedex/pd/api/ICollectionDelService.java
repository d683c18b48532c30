package com.alnedex.pd.api;

import org.json.JSONObject;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * 收藏
 */
public interface ICollectionDelService {

    /** 删除一条收藏 (collectType, id) */
    @POST("/weitang/knowledge/collection/delete")
    Observable<JSONObject> del(@Body Map<String, Object> params);
}
