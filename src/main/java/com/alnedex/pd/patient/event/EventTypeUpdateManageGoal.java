package com.alnedex.pd.patient.event;

/**
 * 控糖目标已更新 (新的目标在 ManageGoalUtility 里)
 */
public class EventTypeUpdateManageGoal {
}
