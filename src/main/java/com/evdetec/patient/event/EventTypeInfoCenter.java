/*
 * Event object that wraps one InfoCenterUnReadEntity. The entity is fixed at construction and read
 * back through the getter. The class holds nothing else and never changes or replaces the entity
 * it was given.
 */
package com.evdetec.patient.event;

import com.evdetec.patient.infocenter.entity.InfoCenterUnReadEntity;

public class EventTypeInfoCenter {

    private InfoCenterUnReadEntity infoCenterUnReadEntity;

    public EventTypeInfoCenter(InfoCenterUnReadEntity infoCenterUnReadEntity) {
        this.infoCenterUnReadEntity = infoCenterUnReadEntity;
    }

    public InfoCenterUnReadEntity getInfoCenterUnReadEntity() {
        return infoCenterUnReadEntity;
    }
}
