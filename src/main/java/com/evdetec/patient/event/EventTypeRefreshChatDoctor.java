/*
 * Holds no state: instances differ only by class, so only the type itself can mean anything.
 */
package com.evdetec.patient.event;

public class EventTypeRefreshChatDoctor {
}
