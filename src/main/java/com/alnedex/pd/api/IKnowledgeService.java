package com.alnedex.pd.api;

import org.json.JSONObject;

import retrofit2.http.GET;
import rx.Observable;

/**
 * 知识库
 */
public interface IKnowledgeService {

    /** 精选合集 (itemList 为 KnowledgeType) */
    @GET("/weitang/knowledge/greatest_hits")
    Observable<JSONObject> greatestHits();

    /** 知识库首页头部的入口配置 (itemList) */
    @GET("/weitang/knowledge/book/head_config")
    Observable<JSONObject> knowledgeBookHeadConfig();
}
