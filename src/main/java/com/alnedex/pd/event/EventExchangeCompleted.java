package com.alnedex.pd.event;

/**
 * 步数兑换完成，计步活动页重新加载
 */
public class EventExchangeCompleted {
}
