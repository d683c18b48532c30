package com.evdetec.patient.medtronic.entity;

/**
 * A menu entry of the Medtronic page: its name and icon.
 */
public class MedtronicMenu {

    private String name;
    private int resourceId;

    public MedtronicMenu(String name, int resourceId) {
        this.name = name;
        this.resourceId = resourceId;
    }

    public String getName() {
        return name;
    }

    public int getResourceId() {
        return resourceId;
    }
}
