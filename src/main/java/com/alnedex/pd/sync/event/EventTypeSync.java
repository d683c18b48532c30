/*
 * An event saying which kind of sync step ended; the no-argument constructor stands for the whole
 * sync ending, and each is-method tests one kind.
 */
package com.alnedex.pd.sync.event;

/**
 * 同步完成了一部分：type 说明同步的是哪类数据 (记录、提醒、瞬感数据)，TYPE_ALL 是整体同步结束
 */
public class EventTypeSync {

    public static final int TYPE_ALL = 0;
    public static final int TYPE_RCD = 1;
    public static final int TYPE_RMD = 2;
    public static final int TYPE_SG  = 3;

    /**
     * Any int is accepted; a value other than the four constants makes every is-method false.
     */
    private int mType;

    public EventTypeSync() {
        this(TYPE_ALL);
    }

    public EventTypeSync(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    public boolean isRcd() {
        return mType == TYPE_RCD;
    }

    public boolean isRmd() {
        return mType == TYPE_RMD;
    }

    public boolean isSG() {
        return mType == TYPE_SG;
    }
}
