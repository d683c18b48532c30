package com.evdetec.patient.activities.pedometer.event;

/**
 * 排行榜更新关注状态
 */
public class EventRankUserAttention {
}
