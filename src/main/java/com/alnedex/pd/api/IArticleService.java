package com.alnedex.pd.api;

import org.json.JSONObject;

import retrofit2.http.GET;
import rx.Observable;

/**
 * 文章
 */
public interface IArticleService {

    /** 热门文章 (itemList 为 KnowledgeInfo) */
    @GET("/weitang/knowledge/hot_list")
    Observable<JSONObject> getHotList();
}
