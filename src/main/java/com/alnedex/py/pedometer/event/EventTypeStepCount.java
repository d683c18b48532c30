/*
 * Event carrying a step count in its public mSteps field.
 */
package com.alnedex.py.pedometer.event;

public class EventTypeStepCount {

    public int mSteps;

    public EventTypeStepCount(int steps) {
        this.mSteps = steps;
    }
}
