/*
 * Marker event with no fields; only its type carries meaning.
 */
package com.evdetec.patient.mall.event;

/***
 * 没有地址，去填写
 */
public class EventNoAddress {

    public EventNoAddress() {
        super();
    }

}
