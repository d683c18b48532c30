/*
 * Holds one collected item as mostly read-only data. collectType selects how title and articleUrl
 * are read, and the TYPE_* constants name the four codes. articleUrl is the one field with a
 * setter, so a caller can replace it with another address.
 */
package com.alnedex.pd.entity;

import java.io.Serializable;

/**
 * 一条收藏 (/weitang/knowledge/my)。collectType：0 文章，1 文字，2 图片，3 语音；
 * 文章的 articleUrl 是文章链接，图片与语音的是文件地址，文字的内容在 title。
 */
public class Collection implements Serializable {

    /**
     * These constants match the values of collectType; compare against them rather than literal
     * numbers.
     */
    public static final int TYPE_ARTICLE = 0;
    public static final int TYPE_TEXT    = 1;
    public static final int TYPE_PICTURE = 2;
    public static final int TYPE_VOICE   = 3;

    /**
     * A long id, unlike the String knowledgeId used for the article.
     */
    private long   id;
    private int    collectType;
    private String knowledgeId;
    private String title;
    private String articleUrl;
    /** 语音的秒数 */
    private int    audioDuration;
    private String fromUserName;
    private String fromUserAvatar;
    /** 消息的发送时间 */
    private long   sendTime;
    /** 收藏的时间 */
    private long   receiveTime;

    public long getId() {
        return id;
    }

    public int getCollectType() {
        return collectType;
    }

    /**
     * 收藏种类的文字 (上报用)
     */
    public String getStrType() {
        // Returns the numeric code as text rather than a name; for example, collectType 2 gives
        // "2".
        return String.valueOf(collectType);
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public String getTitle() {
        return title;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    /**
     * The only setter here; the other fields can be set only by whatever fills the object.
     */
    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public int getAudioDuration() {
        return audioDuration;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public long getSendTime() {
        return sendTime;
    }

    public long getReceiveTime() {
        return receiveTime;
    }
}
