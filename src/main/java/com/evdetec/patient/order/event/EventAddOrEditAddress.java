/*
 * Empty event class with no fields; posting it signals listeners by its type alone.
 */
package com.evdetec.patient.order.event;

public class EventAddOrEditAddress {
}
