package com.evdetec.patient.sugargoal.event;

/**
 * 控糖目标/监测 重新请求监测结果
 */
public class EventRefreshMonitorResult {
}
