/*
 * Converted from a request's domain object; the detail page changes isPraised, praiseCount and
 * commentCount in place after a like or a comment, without fetching again.
 */
package com.alnedex.pd.sns.entity;

import java.io.Serializable;

/**
 * 社区的一条动态：谁 (userId、userName、avatar)、何时发的，文字与图片，所在话题，点赞数、评论数与我是否赞过
 */
public class SNSTrend implements Serializable {

    public long    id;
    public long    userId;
    public String  userName;
    public String  avatar;
    public String  content;
    /** 图片地址，没有时为 null */
    public String  picture;
    public long    topicId;
    public String  topicTitle;
    public long    createTime;
    public int     praiseCount;
    public int     commentCount;
    public boolean isPraised;
}
