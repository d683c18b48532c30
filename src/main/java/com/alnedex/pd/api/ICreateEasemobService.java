package com.alnedex.pd.api;

import org.json.JSONObject;

import retrofit2.http.POST;
import rx.Observable;

/**
 * 客服 (环信) 账号
 */
public interface ICreateEasemobService {

    /** 为当前用户创建客服聊天账号 */
    @POST("/weitang/account/easemob/create")
    Observable<JSONObject> postCreate();
}
