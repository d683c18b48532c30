/*
 * Event telling that one kind of monitoring reminder was switched on or off.
 */
package com.alnedex.pd.patient.event;

import com.alnedex.pd.record.utility.RecordType;

/**
 * 监测计划的提醒开关改变：recordType 指明是哪一类 (血糖、用药、运动)，对应的开关值在同名字段里
 */
public class EventTypeMonitorPlan {

    public RecordType recordType;
    public boolean    BloodSugar;
    public boolean    Drug;
    public boolean    Sport;

    public EventTypeMonitorPlan(RecordType recordType, boolean open) {
        this.recordType = recordType;
        // Only the flag matching recordType is set and the other two stay false, so a receiver
        // must check recordType first; any other type sets no flag.
        if (recordType == RecordType.BLOOD) {
            BloodSugar = open;
        } else if (recordType == RecordType.DRUG) {
            Drug = open;
        } else if (recordType == RecordType.EXERCISE) {
            Sport = open;
        }
    }
}
