/*
 * Declares one query, isBottom, which returns a boolean for implementing views to answer.
 */
package com.evdetec.patient.mall.view;

public interface IScrollView {
    boolean isBottom();
}
