package com.alnedex.pd.event;

/**
 * 订单状态有变化，各页面重新获取订单数量
 */
public class EventTypeOrderStatisticsCount {
}
