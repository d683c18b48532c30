/*
 * Holds four unread counts, filled by conversion.
 */
package com.alnedex.pd.sns.entity;

import android.content.Context;

/**
 * 社区的未读数：评论、点赞、关注与通知
 */
public class SNSUnread {

    private int commentCount;
    private int praiseCount;
    private int followCount;
    private int noticeCount;

    /**
     * 全部未读数
     */
    public int getCount(Context context) {
        // The context is unused; the total is the plain sum, so 2, 1, 0 and 3 give 6.
        return commentCount + praiseCount + followCount + noticeCount;
    }
}
