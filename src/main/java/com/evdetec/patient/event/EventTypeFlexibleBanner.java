/*
 * An empty marker class with no fields or methods, so only its type can carry meaning.
 */
package com.evdetec.patient.event;

public class EventTypeFlexibleBanner {
}
