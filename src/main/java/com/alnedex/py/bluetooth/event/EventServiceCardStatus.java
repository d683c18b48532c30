/*
 * Empty event class; only its type carries meaning.
 */
package com.alnedex.py.bluetooth.event;

public class EventServiceCardStatus {
}
