package com.alnedex.common.widget.wheel.adapter;

import android.database.DataSetObserver;

import com.alnedex.common.widget.wheel.bean.WheelEntity;

/**
 * The items a WheelView shows. The wheel draws each item's text in the adapter's text size and
 * colour, and redraws when the adapter reports a change.
 */
public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);

    /**
     * The item at index, or null when there is none.
     */
    WheelEntity getItemEntity(int index);

    /**
     * Replaces all items and tells the wheels showing this adapter.
     */
    void updateItems(WheelEntity[] items);

    /**
     * Text size in sp.
     */
    int getTextSize();

    int getTextColor();

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
