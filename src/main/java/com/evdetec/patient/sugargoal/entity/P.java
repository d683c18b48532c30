package com.evdetec.patient.sugargoal.entity;

/**
 * A behaviour report sent by the sugar goal web page: the action code and its parameter.
 */
public class P {
    public int actionCode;
    public String actionParam1;
}
