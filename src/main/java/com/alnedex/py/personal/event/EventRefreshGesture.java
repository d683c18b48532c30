/*
 * Empty event type with no fields; only its class tells receivers what happened.
 */
package com.alnedex.py.personal.event;

public class EventRefreshGesture {
}
