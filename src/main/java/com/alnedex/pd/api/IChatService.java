package com.alnedex.pd.api;

import org.json.JSONObject;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * 聊天
 */
public interface IChatService {

    /** 会话列表 (threadIds[i] 或 excludeThreadIds[i]；itemList 为 ChatThreadEntity) */
    @GET("/weitang/chat/new/message/thread/list")
    Observable<JSONObject> getMessageThreadList(@QueryMap Map<String, Object> params);

    /** 最近一项有效服务所在的会话 (domain 为 ChatThreadEntity，没有时无 domain) */
    @GET("/weitang/messages/patients/thread/last_valid_service")
    Observable<JSONObject> getThreadByLastValidService();

    /** 建立与小帮 (id 为小帮的用户 id，例如 99) 的会话 */
    @POST("/weitang/messages/patient/build/xXiaobang/{id}")
    Observable<JSONObject> postXiaoBang(@Path("id") int id);

    /** 同意一项服务的服务声明 */
    @POST("/weitang/services/{id}/patients/agree_declaration")
    Observable<JSONObject> agreeServiceDeclaration(@Path("id") int id);

    /** 收藏聊天消息 (msgId 为消息 id 的数组) */
    @POST("/weitang/knowledge/bookmark/messages")
    Observable<JSONObject> postKnowledgeBookmark(@Body Map<String, Object> params);
}
