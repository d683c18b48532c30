package com.evdetec.patient.activities.pedometer.event;

/**
 * xiaomi
 * 小米手环状态改变
 */
public class EventPedometerStatusChangeForXiaomi {
}
