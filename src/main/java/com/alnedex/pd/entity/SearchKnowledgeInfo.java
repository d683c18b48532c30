/*
 * Holds one search hit as read-only data: id, title and an int read count.
 */
package com.alnedex.pd.entity;

/**
 * 文章搜索的一条结果
 */
public class SearchKnowledgeInfo {

    private long   id;
    private String title;
    private int    readCount;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getReadCount() {
        return readCount;
    }
}
