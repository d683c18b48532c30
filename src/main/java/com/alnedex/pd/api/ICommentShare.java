package com.alnedex.pd.api;

import org.json.JSONObject;

import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

/**
 * 评价的分享
 */
public interface ICommentShare {

    /** 分享了一条评价 */
    @POST("/weitang/comments/patients/{commentId}/share")
    Observable<JSONObject> postCommentShare(@Path("commentId") int commentId);
}
