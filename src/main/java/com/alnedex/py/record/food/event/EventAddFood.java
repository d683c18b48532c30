package com.alnedex.py.record.food.event;

/**
 * Description :  饮食类的 eventBus
 */
public class EventAddFood {
}
