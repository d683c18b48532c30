package com.alnedex.pd.event;

/**
 * 用户资料已从服务器取回并保存到本地
 */
public class EventTypeGetUserInfo {
}
