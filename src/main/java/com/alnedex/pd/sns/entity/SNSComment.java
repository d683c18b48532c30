/*
 * Converted from a request's domain object; createTime is read as milliseconds since the epoch.
 */
package com.alnedex.pd.sns.entity;

/**
 * 动态的一条评论：谁 (userId、userName、avatar)、何时、说了什么
 */
public class SNSComment {

    public long   id;
    public long   userId;
    public String userName;
    public String avatar;
    public String content;
    public long   createTime;
}
