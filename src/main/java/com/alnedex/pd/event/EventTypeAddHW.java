/*
 * Event that carries height and weight as entered text and parses them into floats when read.
 */
package com.alnedex.pd.event;

/**
 * 录入了身高体重 (不保存为记录时由录入页发出)，值是录入页显示的文字，例如 "170.0"
 */
public class EventTypeAddHW {

    private String mHeight;
    private String mWeight;

    public EventTypeAddHW(String height, String weight) {
        this.mHeight = height;
        this.mWeight = weight;
    }

    /**
     * Parses on every call: "170.0" gives 170.0f, null throws NullPointerException, and
     * non-numeric text throws NumberFormatException.
     */
    public float getHeight() {
        return Float.parseFloat(mHeight);
    }

    public float getWeight() {
        return Float.parseFloat(mWeight);
    }
}
