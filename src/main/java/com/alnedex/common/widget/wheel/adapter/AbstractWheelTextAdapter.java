/*
 * Keeps the text size and colour that wheel adapters share, plus the observers (the wheels) to
 * tell about changes. Changing the size or colour calls notifyDataChangedEvent, which runs
 * onChanged on each registered observer; subclasses call it after replacing their items.
 */
package com.alnedex.common.widget.wheel.adapter;

import android.content.Context;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for text wheels: keeps the text style and the wheels that listen for changes.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    public static final int DEFAULT_TEXT_SIZE = 18;
    public static final int DEFAULT_TEXT_COLOR = 0xFF333333;

    protected Context mContext;
    private int mTextSize = DEFAULT_TEXT_SIZE;
    private int mTextColor = DEFAULT_TEXT_COLOR;
    private final List<DataSetObserver> mObservers = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context) {
        mContext = context;
    }

    /**
     * @param textSize size in sp
     */
    public void setTextSize(int textSize) {
        mTextSize = textSize;
        notifyDataChangedEvent();
    }

    @Override
    public int getTextSize() {
        return mTextSize;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        notifyDataChangedEvent();
    }

    @Override
    public int getTextColor() {
        return mTextColor;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The contains check means registering the same observer twice keeps one entry, so it gets
        // one onChanged per change.
        if (!mObservers.contains(observer)) mObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservers.remove(observer);
    }

    protected void notifyDataChangedEvent() {
        // Iterating over a copy lets an observer unregister itself inside onChanged without a
        // ConcurrentModificationException on the live list.
        for (DataSetObserver observer : new ArrayList<>(mObservers)) {
            observer.onChanged();
        }
    }
}
