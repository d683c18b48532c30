/*
 * Holds no fields, and its only member is an empty public constructor, so only the type carries
 * meaning.
 */
package com.evdetec.patient.event;

/**
 * 记录血糖提醒的事件
 */
public class EventTypeTipRecordBloodSugar {
	public EventTypeTipRecordBloodSugar() {
	}
}
