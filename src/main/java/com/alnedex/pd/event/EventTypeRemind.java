/*
 * Event that signals a reminder change, optionally with the reminder and a record-type tag.
 */
package com.alnedex.pd.event;

import com.alnedex.pd.db.entity.Rmd;

/**
 * 提醒有修改：rmd 是修改的提醒 (可为 null)，tag 是提醒的记录类型 (RecordType 的 intVal)
 */
public class EventTypeRemind {

    private Rmd mRmd;
    private int mTag;

    /**
     * Leaves rmd null and tag 0 until setTag is called.
     */
    public EventTypeRemind() {
    }

    public EventTypeRemind(Rmd rmd) {
        this.mRmd = rmd;
    }

    public Rmd getRmd() {
        return mRmd;
    }

    public int getTag() {
        return mTag;
    }

    /**
     * The tag is the only mutable part; set it before posting the event so receivers see the right
     * type.
     */
    public void setTag(int tag) {
        this.mTag = tag;
    }
}
