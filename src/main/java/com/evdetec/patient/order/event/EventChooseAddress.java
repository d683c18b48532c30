/*
 * Event wrapping one chosen Address, set only in the constructor and read through getmAddress;
 * there is no setter.
 */
package com.evdetec.patient.order.event;

import com.evdetec.patient.order.entity.Address;

public class EventChooseAddress {

    private Address mAddress;

    public Address getmAddress() {
        return mAddress;
    }

    public EventChooseAddress(Address address) {
        mAddress = address;
    }
}
