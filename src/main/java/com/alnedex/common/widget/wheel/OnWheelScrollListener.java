package com.alnedex.common.widget.wheel;

/**
 * Told when the user starts moving a wheel and when it has come to rest on an item.
 */
public interface OnWheelScrollListener {
    /**
     * The wheel has started to move under the finger.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * The wheel has settled; getCurrentItem() now gives the chosen item.
     */
    void onScrollingFinished(WheelView wheel);
}
