package com.alnedex.pd.api;

import org.json.JSONObject;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * 账号：密码、短信验证码、微信、QQ 登录
 */
public interface IAccountService {

    /** 手机号 + 密码登录 (phoneNum, password, deviceId) */
    @POST("/weitang/account/login")
    Observable<JSONObject> login(@Body Map<String, Object> params);

    /** 手机号 + 短信验证码登录 (phoneNum, verificationCode) */
    @POST("/weitang/account/login/sms")
    Observable<JSONObject> loginBySMS(@Body Map<String, Object> params);

    /** 微信登录 (openId, unionId, accessToken, name, gender, avatar, deviceId) */
    @POST("/weitang/account/login/wx")
    Observable<JSONObject> loginByWX(@Body Map<String, Object> params);

    /** QQ 登录 (openId, accessToken, name, gender, avatar, deviceId) */
    @POST("/weitang/account/login/qq")
    Observable<JSONObject> loginByQQ(@Body Map<String, Object> params);
}
