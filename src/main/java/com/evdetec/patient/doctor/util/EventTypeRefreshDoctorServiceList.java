package com.evdetec.patient.doctor.util;

/**
 * 医生服务列表刷新
 */
public class EventTypeRefreshDoctorServiceList {
}
