/*
 * A plain notice bean with read-only getters. id has no getter, and the read state is returned as
 * the raw isRead int.
 */
package com.alnedex.pd.notices.entity;

/**
 * 一条公告：标题、时间、是否已读 (isRead 大于 0 为已读)
 */
public class MyNotice {

    private long   id;
    private String title;
    private long   createTime;
    private int    isRead;

    public String getTitle() {
        return title;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getIsRead() {
        return isRead;
    }
}
