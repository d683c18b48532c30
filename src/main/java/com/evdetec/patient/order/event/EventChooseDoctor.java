/*
 * Event carrying one Service2Doctor value, set only in the constructor and read back through
 * getmService2Doctor; there is no setter.
 */
package com.evdetec.patient.order.event;

import com.evdetec.patient.doctor.entity.Service2Doctor;

/**
 * 选择医生
 */
public class EventChooseDoctor {

    private Service2Doctor mService2Doctor;

    public Service2Doctor getmService2Doctor() {
        return mService2Doctor;
    }

    public EventChooseDoctor(Service2Doctor service2Doctor) {
        mService2Doctor = service2Doctor;
    }
}
