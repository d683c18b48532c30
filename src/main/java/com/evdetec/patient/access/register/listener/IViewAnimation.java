/*
 * Lets a register step be shown or hidden, with or without animation.
 */
package com.evdetec.patient.access.register.listener;

public interface IViewAnimation {
    boolean onStartAnimation();
    void onStartWithoutAnimation();
    boolean onBackAnimation();
    void onBackWithoutAnimation();
}
