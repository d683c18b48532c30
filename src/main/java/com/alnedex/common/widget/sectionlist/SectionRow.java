package com.alnedex.common.widget.sectionlist;

/**
 * One row of a sectioned list: type 1 is a section header, type 0 an item. obj is the row's data
 * (the header's key, or the item); a day row of the blood-sugar chart also carries its start time
 * and a second object (the day's target records).
 */
public class SectionRow {

    public int type;
    public Object obj;
    /** Index of the section this row belongs to. */
    public int sectionPosition;
    /** Index of this row in the whole list. */
    public int listPosition;
    /** True for the first item under its header. */
    public boolean isFirst;
    public long time;
    public Object extra;

    public SectionRow(int type) {
        this.type = type;
    }

    public SectionRow(int type, Object obj) {
        this.type = type;
        this.obj = obj;
    }

    public SectionRow(int type, Object obj, long time, Object extra) {
        this.type = type;
        this.obj = obj;
        this.time = time;
        this.extra = extra;
    }

    @Override
    public String toString() {
        return String.valueOf(obj);
    }
}
