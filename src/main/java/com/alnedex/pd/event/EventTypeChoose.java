/*
 * Event that carries a chooser's result: the caller's tag, parallel key and label arrays, and
 * optional free text.
 */
package com.alnedex.pd.event;

/**
 * 选择页的结果：tag 是打开选择页时给的标记，keySet / valueSet 是选中项的键和显示文字 (顺序一致)，
 * other 是选“其他”时输入的文字
 */
public class EventTypeChoose {

    public int      tag;
    /**
     * Stays null when the three-argument constructor is used.
     */
    public String   other;
    private String[] mKeySet;
    private String[] mValueSet;

    public EventTypeChoose(int tag, String[] keySet, String[] valueSet) {
        this.tag = tag;
        this.mKeySet = keySet;
        this.mValueSet = valueSet;
    }

    public EventTypeChoose(int tag, String[] keySet, String[] valueSet, String other) {
        this(tag, keySet, valueSet);
        this.other = other;
    }

    /**
     * The arrays are returned as stored, so a change to one is seen by every holder; keys[i] pairs
     * with values[i].
     */
    public String[] getKeySet() {
        return mKeySet;
    }

    public String[] getValueSet() {
        return mValueSet;
    }
}
