/*
 * A class with no fields or methods, so its instances are told apart only by their type.
 */
package com.evdetec.patient.personal.event;

public class EventTypeUpdateTips {
}
