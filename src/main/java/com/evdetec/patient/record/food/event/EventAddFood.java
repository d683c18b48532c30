/*
 * Declares no fields, so an instance carries nothing beyond its type.
 */
package com.evdetec.patient.record.food.event;

public class EventAddFood
{
    public EventAddFood()
    {
    }
}
