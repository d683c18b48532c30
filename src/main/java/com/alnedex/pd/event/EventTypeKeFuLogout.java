package com.alnedex.pd.event;

/**
 * 客服账号在其他设备登录
 */
public class EventTypeKeFuLogout {
}
