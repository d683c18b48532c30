/*
 * Serves a WheelEntity array to wheels by index: an index out of range, or a null entry, yields a
 * null entity and empty text. updateItems swaps the array and notifies observers through the base
 * class.
 */
package com.alnedex.common.widget.wheel.adapter;

import android.content.Context;

import com.alnedex.common.widget.wheel.bean.WheelEntity;

/**
 * Shows an array of WheelEntity items by their text.
 */
public class ArrayWheelAdapter extends AbstractWheelTextAdapter {
    /**
     * Starting empty rather than null lets the count and range checks work before any items are
     * given; null input also ends up empty.
     */
    private WheelEntity[] mItems = new WheelEntity[0];

    public ArrayWheelAdapter(Context context) {
        super(context);
    }

    public ArrayWheelAdapter(Context context, WheelEntity[] items) {
        super(context);
        if (items != null) mItems = items;
    }

    @Override
    public int getItemsCount() {
        return mItems.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        WheelEntity entity = getItemEntity(index);
        return entity == null || entity.getText() == null ? "" : entity.getText();
    }

    @Override
    public WheelEntity getItemEntity(int index) {
        // With three items, index 3 or -1 returns null.
        return index >= 0 && index < mItems.length ? mItems[index] : null;
    }

    @Override
    public void updateItems(WheelEntity[] items) {
        mItems = items == null ? new WheelEntity[0] : items;
        notifyDataChangedEvent();
    }
}
