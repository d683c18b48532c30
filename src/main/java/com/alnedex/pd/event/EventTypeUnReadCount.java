package com.alnedex.pd.event;

/**
 * 未读消息数有变化。minusReadCount 不为 0 时是刚读掉的条数，为 0 时收到方重新获取全部未读数
 */
public class EventTypeUnReadCount {

    public int     unReadCount;
    public boolean isTotal;
    public int     minusReadCount;

    public EventTypeUnReadCount() {
    }

    /**
     * @param unReadCount 剩余的未读数
     * @param isTotal     unReadCount 是否是全部未读数
     */
    public EventTypeUnReadCount(int unReadCount, boolean isTotal) {
        this.unReadCount = unReadCount;
        this.isTotal = isTotal;
    }
}
