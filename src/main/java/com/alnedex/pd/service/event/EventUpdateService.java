package com.alnedex.pd.service.event;

/**
 * 服务有变化 (例如评价了医生)，服务列表重新加载
 */
public class EventUpdateService {
}
