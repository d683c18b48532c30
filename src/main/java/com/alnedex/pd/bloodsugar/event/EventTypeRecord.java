/*
 * Describes one record change posted by a sender. It is built with no arguments, and the tag, the
 * record and the kind are set afterwards; the kind stays ADD unless set. The static getOperateType
 * derives the kind from a save's flags.
 */
package com.alnedex.pd.bloodsugar.event;

import com.alnedex.common.event.EventType;

/**
 * 记录的增、删、改：object 是操作的记录 (Rcd)，tag 是发出方的请求标记
 */
public class EventTypeRecord extends EventType {

    public enum OperateType {
        ADD, UPDATE, DELETE
    }

    private int         mTag;
    private Object      mObject;
    /**
     * An event whose kind is never set counts as an addition.
     */
    private OperateType mOperateType = OperateType.ADD;

    public EventTypeRecord() {
    }

    /**
     * deleted 为 "0" 的记录是删除，否则更新已有记录是修改，其余是新增
     */
    public static OperateType getOperateType(boolean isUpdate, String deleted) {
        // The deletion check comes first, so deleted "0" with isUpdate true still gives DELETE; a
        // null deleted never matches.
        if ("0".equals(deleted)) return OperateType.DELETE;
        if (isUpdate) return OperateType.UPDATE;
        return OperateType.ADD;
    }

    public int getTag() {
        return mTag;
    }

    public void setTag(int tag) {
        this.mTag = tag;
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        this.mObject = object;
    }

    public OperateType getOperateType() {
        return mOperateType;
    }

    public void setOperateType(OperateType operateType) {
        this.mOperateType = operateType;
    }
}
