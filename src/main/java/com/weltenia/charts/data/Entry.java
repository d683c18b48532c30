package com.weltenia.charts.data;

import android.graphics.drawable.Drawable;

/**
 * One point of a chart: its x and y values, an optional icon drawn at the point and an optional
 * object the caller ties to it (for example the record it was made from).
 */
public class Entry {

    private float mX;
    private float mY;
    private Drawable mIcon;
    private Object mData;

    public Entry(float x, float y) {
        mX = x;
        mY = y;
    }

    public Entry(float x, float y, Drawable icon, Object data) {
        this(x, y);
        mIcon = icon;
        mData = data;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    /** The icon drawn at this point, null for none. */
    public Drawable getIcon() {
        return mIcon;
    }

    /** The object the caller tied to this point, null for none. */
    public Object getData() {
        return mData;
    }

    @Override
    public String toString() {
        return "Entry, x: " + mX + " y: " + mY;
    }
}
