/*
 * Holds two public int counts: the one-argument constructor sets unReadCount, only the setter sets
 * minReadCount, and the no-argument constructor leaves both at zero.
 */
package com.evdetec.patient.event;

public class EventTypeUnReadCount{
	public int unReadCount;
	public EventTypeUnReadCount(int unReadCount){
		this.unReadCount = unReadCount;
	}
	public EventTypeUnReadCount(){}
	
	public int minReadCount;
	public void setMinReadCount(int minReadCount){
		this.minReadCount = minReadCount;
	}
}
