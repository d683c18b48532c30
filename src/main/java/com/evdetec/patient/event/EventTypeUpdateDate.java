/*
 * Declares an empty class with no fields or methods, so its instances carry nothing but their
 * type.
 */
package com.evdetec.patient.event;

public class EventTypeUpdateDate {}
