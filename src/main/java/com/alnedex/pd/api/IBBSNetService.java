package com.alnedex.pd.api;

import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

/**
 * 社区 (甜甜圈)
 */
public interface IBBSNetService {

    /** 社区未读消息数 (domain 为 SNSUnread) */
    @GET("/weitang/bbs/messages/unread_count")
    Observable<JSONObject> getUnReadMsgCount();

    /** 首页“大家都在说”的话题 (domain 为 SNSTopic) */
    @GET("/weitang/bbs/home")
    Observable<JSONObject> home();

    /** 该患者的动态数 (domain 为数量) */
    @GET("/weitang/bbs/patients/{patientId}/count")
    Observable<JSONObject> fetchBBSCount(@Path("patientId") String patientId);
}
