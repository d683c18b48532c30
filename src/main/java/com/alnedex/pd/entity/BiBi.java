/*
 * Holds one comment, or one new-message entry, as a mutable bean. Most fields have setters so a
 * screen can change likes and read state locally; the setters only assign fields and do not
 * contact a server. Two derived checks read raw fields: isZan looks at messageType, and
 * isReplyComment looks at parentCommentId. knowledgeTitle and commentContent have getters only, so
 * only deserialization fills them.
 */
package com.alnedex.pd.entity;

import java.io.Serializable;

/**
 * 文章的一条评论 (“哔哔”)，或回复某条评论 (parentComment*)；在“新消息”里还带着被评论的文章与我的评论
 */
public class BiBi implements Serializable {

    /**
     * Comment id; an int, unlike the long user ids below.
     */
    private int     id;
    private int     knowledgeId;
    private String  knowledgeTitle;
    private long    userId;
    private String  userName;
    private String  avatar;
    private String  content;
    /** 新消息里：我被评论或被点赞的那条评论的内容 */
    private String  commentContent;
    private long    createTime;
    private int     appreciateCount;
    /**
     * The setter is named setIsAppreciate, not setAppreciate, which matters for any tool that maps
     * fields by setter name.
     */
    private boolean isAppreciate;
    private boolean isRead;
    /** 新消息的种类：1 点赞，其余为评论 */
    private int     messageType;
    /**
     * Left at 0 when the source has no parent comment; isReplyComment depends on that default.
     */
    private int     parentCommentId;
    private long    parentCommentUserId;
    private String  parentCommentUserName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(int knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public String getKnowledgeTitle() {
        return knowledgeTitle;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getAppreciateCount() {
        return appreciateCount;
    }

    /**
     * Call this together with setIsAppreciate when a like is toggled, so the count and the flag
     * agree.
     */
    public void setAppreciateCount(int appreciateCount) {
        this.appreciateCount = appreciateCount;
    }

    public boolean isAppreciate() {
        return isAppreciate;
    }

    public void setIsAppreciate(boolean isAppreciate) {
        this.isAppreciate = isAppreciate;
    }

    public boolean isRead() {
        return isRead;
    }

    /**
     * Only assigns the local flag; whatever persists read state lies outside this class.
     */
    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    /**
     * 新消息是否是点赞
     */
    public boolean isZan() {
        // Only the value 1 counts as a like. Every other value, including 0 when the field was
        // never set, is treated as a comment.
        return messageType == 1;
    }

    /**
     * 是否是回复别人的评论
     */
    public boolean isReplyComment() {
        // A parent id of 0, the int default, means a top-level comment; for example,
        // parentCommentId 57 returns true.
        return parentCommentId != 0;
    }

    public void setParentCommentId(int parentCommentId) {
        this.parentCommentId = parentCommentId;
    }

    public void setParentCommentUserId(long parentCommentUserId) {
        this.parentCommentUserId = parentCommentUserId;
    }

    public String getParentCommentUserName() {
        return parentCommentUserName;
    }

    public void setParentCommentUserName(String parentCommentUserName) {
        this.parentCommentUserName = parentCommentUserName;
    }
}
