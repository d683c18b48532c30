/*
 * An empty event type with no fields, so only its type carries any meaning.
 */
package com.evdetec.patient.event;

public class EventTypeSendMsgXiaoBang {

    public EventTypeSendMsgXiaoBang() {

    }
}
