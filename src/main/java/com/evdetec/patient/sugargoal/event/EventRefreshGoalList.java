package com.evdetec.patient.sugargoal.event;

/**
 * 辅助列表刷新的回调
 */
public class EventRefreshGoalList {

}
